/*
 * Supplies a JCA provider named "AndroidKeyStore" with two services, a KeyStore and an AES
 * KeyGenerator. The generator takes the alias and size from the spec passed to init, asks SunJCE
 * for an AES key and records it in the static KEYS map. The store reads and changes that same map,
 * so a key generated through one object can be found through any KeyStore instance. install must
 * have run before anything asks for the provider by name, which Installer does at the start of the
 * test run.
 */
package testsupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test-only stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: AES keys made from a
 * KeyGenParameterSpec (alias, size) and kept in memory for the JVM. EncryptedSharedPreferences' MasterKey and Tink's
 * keystore AEAD use it; encryption itself is the JDK's AES-GCM. Installed for every test run by {@link Installer}.
 */
public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Static and never cleared, so keys outlive single tests; generating under an existing alias
     * replaces the old key.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "test keystore");
        // JCA finds each service by "type.algorithm" and creates the named class by reflection, so
        // these nested classes must be public with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static synchronized void install() {
        // Checked under a lock, so repeated calls add the provider only once. addProvider places
        // it last in preference order, so it is reached when callers ask for "AndroidKeyStore" by
        // name.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Surefire run listener (see pom.xml) that installs the provider before any test. */
    public static final class Installer extends RunListener {
        /**
         * Runs once, before the first test of the run.
         */
        @Override public void testRunStarted(Description description) { install(); }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        /**
         * Used when the spec gives no positive size.
         */
        private int size = 256;
        private SecureRandom random = new SecureRandom();

        /**
         * Init without a parameter spec is refused, and init with only a size is routed to the
         * same refusal.
         */
        @Override protected void engineInit(SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int keysize, SecureRandom r) { engineInit(r); }

        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException {
            // The spec's getKeystoreAlias and getKeySize are called by name, so any spec object
            // that has both methods is accepted.
            try { // android.security.keystore.KeyGenParameterSpec, read by name: it lives in Robolectric's sandbox
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int s = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                // A size of zero or less keeps the default of 256.
                if (s > 0) size = s;
            } catch (ReflectiveOperationException e) {
                // A spec that lacks either method fails init here.
                throw new InvalidAlgorithmParameterException(e);
            }
            // A null random keeps the generator's own SecureRandom.
            if (r != null) random = r;
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                // Named SunJCE so the key comes from the JDK and the lookup cannot resolve back to
                // this provider's own AES generator.
                KeyGenerator g = KeyGenerator.getInstance("AES", "SunJCE");
                g.init(size, random);
                SecretKey key = g.generateKey();
                // If init never set an alias, the null key is rejected by ConcurrentHashMap, and
                // that failure is rethrown as IllegalStateException.
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        /**
         * Only secret keys are kept, so no certificate is ever returned.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date given is the current time, not the time the key was stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * A key that is not a SecretKey fails with ClassCastException when it is cast.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Storing and loading do nothing. KeyStore.load must still be called before use, and here
         * it leaves the keys in memory as they are.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
