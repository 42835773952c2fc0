package tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.Arrays;

import errors.ErrorLogger;
import in.raltevik.payment.sdk.HexUtils;
import in.raltevik.payment.sdk.RefreshAndResultListener;
import in.raltevik.payment.sdk.SdkServer;
import in.raltevik.payment.sdk.SessionData;
import reader.ReaderCommands;

/**
 * Asks the SDK server for the reader's initial key (sent under the terminal loading key) and KSN and
 * loads both into the reader (command 18). The listener gets null on success, else the error.
 */
public final class KeyExchangeTask extends AsyncTask<Void, Void, String> {
    private final int attempts;
    public RefreshAndResultListener listener;
    public String tmsType;

    public KeyExchangeTask(int attempts) {
        this.attempts = attempts;
    }

    @Override
    protected String doInBackground(Void... params) {
        JSONObject response = null;
        for (int i = 0; i < attempts && response == null; i++) {
            try {
                response = SdkServer.post("/keyexchange", new JSONObject().put("tmsType", tmsType)
                        .put("production", SessionData.getInstance().production));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        if (response == null || !"SUCCESS".equals(response.optString("status"))) {
            return response == null ? "Key exchange failed" : response.optString("message", "Key exchange failed");
        }
        byte[] key = HexUtils.hexToBytes(response.optString("ipek"));
        byte[] ksn = HexUtils.hexToBytes(response.optString("ksn"));
        byte[] payload = new byte[1 + key.length + ksn.length];
        payload[0] = 1;
        System.arraycopy(key, 0, payload, 1, key.length);
        System.arraycopy(ksn, 0, payload, 1 + key.length, ksn.length);
        byte[] output = new byte[2048];
        int result = ReaderCommands.send(18, payload, output);
        if (result > 0) {
            result = ReaderCommands.readKeyStatus(Arrays.copyOfRange(output, 5, 2043));
        }
        return result == 0 ? null : "IPEK loading failed (" + result + ")";
    }

    @Override
    protected void onPostExecute(String error) {
        listener.onResult(error);
    }
}
