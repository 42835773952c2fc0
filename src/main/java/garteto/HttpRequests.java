/*
 * Sends HTTP requests and hands back the 200 response, attaching a common set of headers: device
 * IMEI, the stored session id, the merchant's stored token, a request timestamp and fixed SDK
 * version fields. The POST methods encrypt the JSON text with a fresh AES key. That key goes in
 * the eskey header after encryptWithPublicKey, and a SHA-256 of the plaintext goes in the hash
 * header. Every method calls configureTls before opening its connection. On a non-200 status each
 * sets the shared static errorMessage and returns null, and on an exception each sets or throws a
 * message through AtmException. openStream and postEncrypted also save the session id from
 * Set-Cookie into prefs.
 */
package garteto;

import android.content.ContentValues;
import android.content.Context;

import com.fingpay.microatmsdk.MATMHistoryScreen;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.fingpay.microatmsdk.PostDataActivity;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.LoginTokenData;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.fingpay.microatmsdk.data.FingPayUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.imaging.SessionHolder;
import util.AppUtils;
import org.bouncycastle.util.encoders.Base64;
import java.security.MessageDigest;
import repository.TokenRepository;

/**
 * Abstract and made only of static members, so callers use it through the class name.
 */
public abstract class HttpRequests {

    static {
        // Builds a Gson instance once when the class loads and discards it; an exception here
        // would surface as an initialization error on the first use of the class.
        new com.google.gson.Gson();
    }

    /**
     * Performs a GET, the connection's default method since none is set, and returns the open body
     * stream on 200; the caller must read and close it. On 200 it also saves any returned token
     * header and the session id. On 400, 500 or any other status it returns null with errorMessage
     * set. An unknown host or any other exception becomes an AtmException.
     */
    public static InputStream openStream(String urlStr, MATMHistoryScreen activity, String imei, String superMId, String merchantId) throws AtmException {

        URL url = null;

        try {
            url = new URL(urlStr);

            // Must run before openConnection, because an HTTPS connection takes the default socket
            // factory when it is created.
            configureTls();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // SessionHolder supplies both the preference store read for SESSION_ID and the token
            // repository used below.
            SessionHolder sessionHolder = new SessionHolder(activity);

            if (AppUtils.hasText(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = sessionHolder.prefs.getString("SESSION_ID");
            if (AppUtils.hasText(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
            }

            LoginTokenData loginTokenData = new LoginTokenData();
            TokenRepository tokenRepository = (TokenRepository) sessionHolder.tokenRepository;
            // The empty LoginTokenData built above is replaced by this lookup; if the lookup
            // yields null, getToken throws, and the generic catch turns that into an AtmException.
            loginTokenData = tokenRepository.findByMerchant(merchantId);

            String token = loginTokenData.getToken();

            if (AppUtils.hasText(token)) {
                "Token : ".concat(String.valueOf(token));
                connection.setRequestProperty("token", token);

            }

            // Day/month/year with 24-hour time and seconds, taken when the headers are built and
            // not when the response arrives.
            String reqTime = AppUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");

            connection.setRequestProperty("trnTimestamp", reqTime);
            "Time : ".concat(String.valueOf(reqTime));


            // Both version values are fixed literals, so their hasText checks pass and the headers
            // are always sent.
            String auditNumberVal = "4.0";
            if (AppUtils.hasText(auditNumberVal)) {
                connection.setRequestProperty("sdKVersionCode", auditNumberVal);
                "Version : ".concat(auditNumberVal);
            }

            connection.setRequestProperty("sdkType", "Android-SDK");

            String  versionName= "1.0";
            "Version Name : ".concat(versionName);
            if (AppUtils.hasText(versionName)) {
                connection.setRequestProperty("sdkVersion", versionName);
            }
            // The app name comes from the SDK's string resources through the activity.
            connection.setRequestProperty("appName", activity.getString(R.string.app_name));
            connection.setRequestProperty("superMerchantId", superMId);
            // Sends the request and blocks until the status line arrives; a connection failure
            // throws here and lands in the catch blocks below.
            int status = connection.getResponseCode();
            // only a 200 answer is read: any other releases the connection here
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
            }
            "Status Code : ".concat(String.valueOf(status));

            if (status == HttpURLConnection.HTTP_OK) {

                // A token header in the response overwrites the TOKEN preference only; unlike
                // postEncrypted, the token repository table read above is not updated.
                String tokenVal = connection.getHeaderField("token");

                if (AppUtils.hasText(tokenVal)) {

                    sessionHolder.prefs.putString("TOKEN", tokenVal);

                    "Token Val : ".concat(String.valueOf(tokenVal));
                }

                String setCookieVal = connection.getHeaderField("Set-Cookie");

                if (AppUtils.hasText(setCookieVal)) {

                    // Keeps the first cookie attribute and strips the name: "JSESSIONID=abc123;
                    // Path=/" becomes "abc123", which later requests send back in the JSESSIONID
                    // header.
                    String sess = setCookieVal.split(";")[0];
                    sess = sess.replace("JSESSIONID=", "");
                    sessionHolder.prefs.putString("SESSION_ID", sess);

                    "Sess : ".concat(String.valueOf(sess));
                }

                // The connection stays open for the caller; closing the returned stream releases
                // it.
                return connection.getInputStream();

            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                // Callers get null here and must read the static errorMessage for the reason.
                FingPayUtils.errorMessage = activity.getString(R.string.invalid_request);

                return null;
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FingPayUtils.errorMessage = activity.getString(R.string.server_err);

                return null;
            } else {
                FingPayUtils.errorMessage = activity.getString(R.string.something_went_wrong);

                return null;
            }
        } catch (java.net.UnknownHostException e) {

            // A host that cannot be resolved is reported with the internet-connection text, both
            // in errorMessage and in the thrown exception.
            FingPayUtils.errorMessage = activity.getString(R.string.internet_connection);

            throw new AtmException(FingPayUtils.errorMessage, "");

        } catch (Exception e) {
            // Covers every other failure, such as an IO error from getResponseCode or a null token
            // record. It uses the exception's message when that has text, else the no-response
            // string.
            String toastMessage = !AppUtils.hasText(e.getMessage()) ? activity.getString(R.string.no_response_from_server) : e.getMessage();

            FingPayUtils.errorMessage = toastMessage;
            throw new AtmException(FingPayUtils.errorMessage, "");
        }
    }

    /**
     * POSTs data encrypted and returns the body stream on 200. Unlike openStream, it also writes a
     * returned token into the login_and_token_handling table with an expiry 55 minutes ahead. That
     * row is inserted or updated per merchant. Empty data sends an empty body without hash or
     * eskey headers.
     */
    public static InputStream postEncrypted(String restAPIPath, String data, final MicroAtmLoginScreen activity, String imei, String superMId, String merchantId) throws AtmException {

        URL url;

        try {
            url = new URL(restAPIPath);

            configureTls();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            SessionHolder sessionHolder = new SessionHolder(activity);

            // Stays empty when data has no text, so the POST body is then zero bytes.
            String encryptedHex = "";

            String encodedAES = "";

            if (AppUtils.hasText(data)) {

                // A new AES key is made for every request; the server can get it only from the
                // eskey header set below.
                byte[] aesKey = CryptoUtils.generateAesKey();

                // The same data.getBytes() bytes are encrypted and hashed, so the hash header
                // matches what the server decrypts, provided both sides use the same charset.
                encryptedHex = CryptoUtils.aesCrypt(aesKey, data.getBytes());

                // The hash header is the Base64 SHA-256 of to the plaintext bytes, not
                // to the encrypted body.
                String dataHash = Base64.toBase64String(MessageDigest.getInstance("SHA-256").digest(data.getBytes()));
                connection.setRequestProperty("hash", dataHash);

                encodedAES = CryptoUtils.encryptWithPublicKey(activity, aesKey);

                connection.setRequestProperty("eskey", encodedAES);

            }

            String reqTime = AppUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            connection.setRequestProperty("trnTimestamp", reqTime);
            // Sent on every POST, unlike openStream, which sends no MAC header.
            connection.setRequestProperty("deviceMac", AppUtils.getDeviceMac(activity));

            "imei: ".concat(String.valueOf(imei));

            if (AppUtils.hasText(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = sessionHolder.prefs.getString("SESSION_ID");

            if (AppUtils.hasText(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);

            }

            LoginTokenData loginTokenData = new LoginTokenData();
            TokenRepository tokenRepository = (TokenRepository) sessionHolder.tokenRepository;
            loginTokenData = tokenRepository.findByMerchant(merchantId);

            String token = loginTokenData.getToken();


            if (AppUtils.hasText(token)) {
                "Token : ".concat(String.valueOf(token));
                connection.setRequestProperty("token", token);

            }



            String auditNumberVal ="4.0";

            if (AppUtils.hasText(auditNumberVal)) {
                connection.setRequestProperty("sdKVersionCode", auditNumberVal);
            }

            connection.setRequestProperty("sdkType", "Android-SDK");

            String  versionName= "1.0";
            "Version Name : ".concat(versionName);

            if (AppUtils.hasText(versionName)) {
                connection.setRequestProperty("sdkVersion", versionName);
            }
            connection.setRequestProperty("appName", activity.getString(R.string.app_name));
            connection.setRequestProperty("superMerchantId", superMId);
            "superMerchantId ".concat(String.valueOf(superMId));


            // setDoOutput has to come before getOutputStream, which opens the connection; changing
            // it after connecting throws.
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The encrypted text is sent as raw UTF-8 bytes even though Content-Type says JSON;
            // the stream is closed before the status is read.
            byte[] outputInBytes = encryptedHex.getBytes("UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(outputInBytes);
            os.close();

            // Reading the status finishes the exchange after the body has been written and closed.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
            }

            "Status Code ".concat(String.valueOf(status));

            if (status == HttpURLConnection.HTTP_OK) {

                String responseToken = connection.getHeaderField("token");

                if(AppUtils.hasText(responseToken)){

                    sessionHolder.prefs.putString("TOKEN", responseToken);
                    "Renewed Token Val : ".concat(String.valueOf(responseToken));

                    String token1 = responseToken;
                    String merchantID = merchantId;
                    // 55*60*1000 = 3,300,000 ms, so the expiry is 55 minutes after now, stored as
                    // a decimal string of epoch milliseconds.
                    long expirationTime = System.currentTimeMillis() + 55*60*1000;
                    "expirationTimestamp at http request ".concat(String.valueOf(expirationTime));

                    TokenRepository mytokenRepo = (TokenRepository) sessionHolder.tokenRepository;

                    String expiryTimestamp = String.valueOf(expirationTime);
                    // The repository's own database holder is opened for this write and always
                    // closed in the finally block.
                    SessionHolder dbHolder = mytokenRepo.dbHolder;
                    dbHolder.open();
                    try {
                        // If merchantID has no text or any step throws, setTransactionSuccessful
                        // is skipped and endTransaction rolls back. The exception is only printed,
                        // so the request still returns the stream.
                        dbHolder.database.beginTransaction();
                        if (AppUtils.hasText(merchantID)) {
                            ContentValues values = new ContentValues();
                            // -1 means no row is stored for this merchant yet
                            if (mytokenRepo.indexOfMerchant(merchantID) == -1) {
                                values.put("merchantid", merchantID);
                                values.put("token", token1);
                                values.put("expiry_timestamp", expiryTimestamp);
                                dbHolder.database.insert("login_and_token_handling", null, values);
                            } else {
                                values.put("token", token1);
                                values.put("expiry_timestamp", expiryTimestamp);
                                // Updates only the row whose merchantid equals the merchant passed
                                // in, replacing its token and expiry.
                                dbHolder.database.update("login_and_token_handling", values,
                                        "merchantid = ?", new String[]{merchantID});
                            }
                            dbHolder.database.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dbHolder.database.endTransaction();
                        dbHolder.close();
                    }

                    "Renewed Token Val: ".concat(String.valueOf(token1));

                    "Token Expiration Time: ".concat(String.valueOf(expirationTime));
                }

                // Same cookie parsing as openStream: the text before the first semicolon, minus
                // the JSESSIONID= prefix.
                String setCookieVal = connection.getHeaderField("Set-Cookie");

                if (AppUtils.hasText(setCookieVal)) {

                    String sess = setCookieVal.split(";")[0];
                    sess = sess.replace("JSESSIONID=", "");

                    sessionHolder.prefs.putString("SESSION_ID", sess);
                    "Sess : ".concat(String.valueOf(sess));

                }

                return connection.getInputStream();

            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                FingPayUtils.errorMessage = activity.getString(R.string.invalid_request);

                return null;
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FingPayUtils.errorMessage = activity.getString(R.string.server_err);

                return null;
            } else {
                FingPayUtils.errorMessage = activity.getString(R.string.something_went_wrong);

                return null;
            }

        } catch (java.net.UnknownHostException e) {
            // The static errorMessage gets the no-response text, while the thrown exception
            // carries the internet-connection text, so the two differ on this path.
            FingPayUtils.errorMessage = activity.getString(R.string.no_response_from_server);
            throw new AtmException(activity.getString(R.string.internet_connection), "");
        } catch (Exception e) {
            String toastMessage = !AppUtils.hasText(e.getMessage()) ? activity.getString(R.string.no_response_from_server) : e.getMessage();

            FingPayUtils.errorMessage = toastMessage;
            throw new AtmException(FingPayUtils.errorMessage, "");

        }

    }

    /**
     * Always encrypts data, so null data makes getBytes throw, which is reported through the
     * generic catch. It uses a 5 s connect timeout and a 100 s read timeout. On 200 it returns the
     * body parsed by AppUtils.parseResponse into the transaction response class instead of a
     * stream. A 504 maps to the timeout message. No token or session id from the response is
     * saved.
     */
    public static Object postForResponse(String restAPIPath, String data, PostDataActivity activity, final String imei, String superMId, String merchantId) throws AtmException {

        String pathInfo = "restAPIPath at request headers : "+restAPIPath;
        String dataInfo = "data at request headers : "+data;
        URL url;

        try {
            // nothing below declares TimeoutException; this keeps its handler compilable
            if (false) {
                throw new java.util.concurrent.TimeoutException();
            }

            url = new URL(restAPIPath);

            configureTls();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();


            // 5000 ms to connect and 100000 ms to wait for data; going past either throws
            // SocketTimeoutException, which is turned into the timeout message below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(100000);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");

            // Unlike the other POST methods, there is no hasText check, so the hash and eskey
            // headers are sent even for an empty string.
            byte[] aesKey = CryptoUtils.generateAesKey();

            String encryptedHex = CryptoUtils.aesCrypt(aesKey, data.getBytes());

            String keyHex = CryptoUtils.encryptWithPublicKey(activity, aesKey);

            connection.setRequestProperty("eskey", keyHex);

            String hash = Base64.toBase64String(MessageDigest.getInstance("SHA-256").digest(data.getBytes()));
            connection.setRequestProperty("hash", hash);

            String reqTime = AppUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");

            connection.setRequestProperty("trnTimestamp", reqTime);

            // Context methods are reached through the activity, which serves as the Context for
            // the MAC lookup, the resources and SessionHolder.
            connection.setRequestProperty("deviceMac", AppUtils.getDeviceMac(activity));
            SessionHolder sessionHolder = new SessionHolder(activity);

            if (AppUtils.hasText(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = sessionHolder.prefs.getString("SESSION_ID");

            if (AppUtils.hasText(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
                "JSESSIONID : ".concat(String.valueOf(sessionId));
            }

            LoginTokenData loginTokenData = new LoginTokenData();
            TokenRepository tokenRepository = (TokenRepository) sessionHolder.tokenRepository;
            loginTokenData = tokenRepository.findByMerchant(merchantId);

            String token = loginTokenData.getToken();

            if (AppUtils.hasText(token)) {

                "Token : ".concat(String.valueOf(token));
                connection.setRequestProperty("token", token);

            }


            String auditNumberVal = "4.0";

            if (AppUtils.hasText(auditNumberVal)) {
                connection.setRequestProperty("sdKVersionCode", auditNumberVal);
            }

            connection.setRequestProperty("sdkType", "Android-SDK");

            String  versionName= "1.0";
            "Version Name : ".concat(versionName);

            if (AppUtils.hasText(versionName)) {
                connection.setRequestProperty("sdkVersion", versionName);
            }
            connection.setRequestProperty("appName", activity.getString(R.string.app_name));

            connection.setRequestProperty("superMerchantId", superMId);

            connection.setDoInput(true);
            connection.setDoOutput(true);

            byte[] outputInBytes = encryptedHex.getBytes("UTF-8");
            "Output bytes : ".concat(String.valueOf(outputInBytes));
            int connectionTimeout1 = connection.getConnectTimeout();
            OutputStream os = connection.getOutputStream();
            os.write(outputInBytes);
            os.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
            }

            "Status Code ".concat(String.valueOf(status));

            if (status == HttpURLConnection.HTTP_OK) {
                // Parsing happens before returning, so a parse failure inside parseResponse can
                // surface through the generic catch as an AtmException.
                return AppUtils.parseResponse(connection.getInputStream(), MicroAtmTransactionResponse.class, activity);
            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                FingPayUtils.errorMessage = activity.getString(R.string.invalid_request);

                return null;
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FingPayUtils.errorMessage = activity.getString(R.string.server_err);

                return null;
            } else if (status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {

                // A gateway timeout reported by the server gets the same message as a local socket
                // timeout.
                FingPayUtils.errorMessage = activity.getString(R.string.timeout_err);
                return null;

            } else {
                FingPayUtils.errorMessage = activity.getString(R.string.something_went_wrong);

                return null;
            }


        } catch (java.net.SocketTimeoutException e) {
            e.toString();

            // This handler comes before the generic Exception handler, so connect and read
            // timeouts get the timeout text instead of the exception's own message.
            FingPayUtils.errorMessage = activity.getString(R.string.timeout_err);
            throw new AtmException(FingPayUtils.errorMessage, "");
        } catch (java.net.UnknownHostException e) {
            e.toString();
            // This path leaves the static errorMessage unchanged; only the thrown exception
            // carries the internet-connection text.
            throw new AtmException(activity.getString(R.string.internet_connection), "");
        } catch (java.util.concurrent.TimeoutException e) {

            e.toString();
            FingPayUtils.errorMessage = activity.getString(R.string.timeout_err);
            throw new AtmException(FingPayUtils.errorMessage, "");
        } catch (Exception e) {

            e.toString();
            String toastMessage = !AppUtils.hasText(e.getMessage()) ? activity.getString(R.string.no_response_from_server) : e.getMessage();

            FingPayUtils.errorMessage = toastMessage;
            throw new AtmException(FingPayUtils.errorMessage, "");

        }
    }


    /**
     * Replaces the process-wide default HTTPS socket factory with one from a new TLSv1.2 context.
     * That affects every HttpsURLConnection created afterwards, not only these methods, and it
     * runs again on each request.
     */
    public static void configureTls() {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // default trust managers, so server certificates and host names are verified
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // keep the platform defaults when TLS setup fails
        }
    }

    /**
     * Works like postEncrypted but accepts any Context. On 200 it returns the stream without
     * saving the response token or the session id. It has the same empty-data handling and the
     * same split between errorMessage and the thrown text on an unknown host.
     */
    public static InputStream postRequest(String restAPIPath, String data, final Context activity, String imei, String superMId, String merchantId) throws AtmException {

        URL url;

        try {
            url = new URL(restAPIPath);

            configureTls();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            SessionHolder sessionHolder = new SessionHolder(activity);

            // All three stay empty when data has no text, so neither the hash nor the eskey header
            // is sent, and the body is empty.
            String encryptedHex = "";
            String keyHex = "";
            String hash = "";
            if (AppUtils.hasText(data)) {

                byte[] aesKey = CryptoUtils.generateAesKey();

                encryptedHex = CryptoUtils.aesCrypt(aesKey, data.getBytes());

                keyHex = CryptoUtils.encryptWithPublicKey(activity, aesKey);

                hash = Base64.toBase64String(MessageDigest.getInstance("SHA-256").digest(data.getBytes()));
                connection.setRequestProperty("hash", hash);

                connection.setRequestProperty("eskey", keyHex);

            }

            String reqTime = AppUtils.formatDate(new Date(), "dd/MM/yyyy HH:mm:ss");

            connection.setRequestProperty("trnTimestamp", reqTime);

            connection.setRequestProperty("deviceMac", AppUtils.getDeviceMac(activity));

            "imei: ".concat(String.valueOf(imei));

            if (AppUtils.hasText(imei)) {
                connection.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = sessionHolder.prefs.getString("SESSION_ID");

            if (AppUtils.hasText(sessionId)) {
                connection.setRequestProperty("JSESSIONID", sessionId);
            }

            LoginTokenData loginTokenData = new LoginTokenData();
            TokenRepository tokenRepository = (TokenRepository) sessionHolder.tokenRepository;
            loginTokenData = tokenRepository.findByMerchant(merchantId);

            String token = loginTokenData.getToken();

            if (AppUtils.hasText(token)) {
                "Token : ".concat(String.valueOf(token));
                connection.setRequestProperty("token", token);

            }


            String auditNumberVal = "4.0";

            if (AppUtils.hasText(auditNumberVal)) {
                connection.setRequestProperty("sdKVersionCode", auditNumberVal);
            }

            connection.setRequestProperty("sdkType", "Android-SDK");
            String  versionName= "1.0";
            "Version Name : ".concat(versionName);

            if (AppUtils.hasText(versionName)) {
                connection.setRequestProperty("sdkVersion", versionName);
            }
            // getString is available on any Context, so a non-activity caller works here too.
            connection.setRequestProperty("appName", activity.getString(R.string.app_name));

            connection.setRequestProperty("superMerchantId", superMId);

            "superMerchantId ".concat(String.valueOf(superMId));

            connection.setDoInput(true);
            connection.setDoOutput(true);

            byte[] outputInBytes = encryptedHex.getBytes("UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(outputInBytes);
            os.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
            }
            "Status Code ".concat(String.valueOf(status));

            if (status == HttpURLConnection.HTTP_OK) {

                // The caller owns the returned stream and closes it to release the connection.
                return connection.getInputStream();

            } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                FingPayUtils.errorMessage = activity.getString(R.string.invalid_request);

                return null;
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FingPayUtils.errorMessage = activity.getString(R.string.server_err);

                return null;
            } else {

                FingPayUtils.errorMessage = activity.getString(R.string.something_went_wrong);
                return null;
            }

        } catch (java.net.UnknownHostException e) {
            // As in postEncrypted, errorMessage gets the no-response text while the exception
            // carries the internet-connection text.
            FingPayUtils.errorMessage = activity.getString(R.string.no_response_from_server);
            throw new AtmException(activity.getString(R.string.internet_connection), "");
        } catch (Exception e) {
            String toastMessage = !AppUtils.hasText(e.getMessage()) ? activity.getString(R.string.no_response_from_server) : e.getMessage();

            FingPayUtils.errorMessage = toastMessage;
            throw new AtmException(FingPayUtils.errorMessage, "");

        }

    }


}
