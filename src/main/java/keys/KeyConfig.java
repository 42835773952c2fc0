package keys;

/** Terminal loading keys ("<key hex>==<check hex>"), from the settings raltevik.sdk.prod_key / raltevik.sdk.uat_key. */
public final class KeyConfig {
    public static String getProdKey() {
        return System.getProperty("raltevik.sdk.prod_key", "");
    }

    public static String getUatKey() {
        return System.getProperty("raltevik.sdk.uat_key", "");
    }
}
