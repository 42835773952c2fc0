/*
 * Runs one card transaction on a background thread. It refreshes the reader display, waits for a
 * card, checks the reader's reply and posts the card fields with the session credentials to the
 * server's /transaction path. Every outcome, including a thrown exception, becomes a JSON response
 * with a status. That response goes to the session's callback after the request is marked
 * completed.
 */
package detection;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import display.DisplayController;
import errors.ErrorLogger;
import in.raltevik.payment.sdk.HexUtils;
import in.raltevik.payment.sdk.SdkServer;
import in.raltevik.payment.sdk.SessionData;
import in.raltevik.payment.sdk.SessionManager;
import in.raltevik.payment.sdk.TransactionRequest;
import reader.ReaderCommands;

/**
 * Waits for a card on the reader (command 91 with the allowed entry modes), sends the encrypted card
 * block with the session's request to the SDK server and hands the answer to the session's callback.
 */
public final class CardDetectionThread extends Thread {
    private final SessionManager session;
    private final int entryModes;

    public CardDetectionThread(SessionManager session, int entryModes) {
        this.session = session;
        this.entryModes = entryModes;
    }

    @Override
    public void run() {
        TransactionRequest request = session.transaction;
        JSONObject response;
        try {
            DisplayController.refresh();
            byte[] output = new byte[2048];
            int result = ReaderCommands.send(91, new byte[]{(byte) entryModes}, output);
            // Skips the first five bytes of the reply; data then holds 2038 bytes, and the fields
            // below are read from it by offset.
            byte[] data = Arrays.copyOfRange(output, 5, 2043);
            // A zero or negative send result is kept as the failure code; only a positive one
            // means a reply whose status must still be read.
            if (result > 0) {
                result = ReaderCommands.readStatus(data);
            }
            if (result != 0) {
                response = new JSONObject().put("status", "FAILED").put("message", session.failureMessage + " (card read " + result + ")");
            } else {
                // Byte 3 gives the card field length. For example, a length of 8 takes the card
                // from data[4..11] and the four ASCII expiry bytes from data[12..15].
                int length = data[3] & 0xff;
                SessionData s = SessionData.getInstance();
                response = SdkServer.post("/transaction", new JSONObject().put("loginId", s.loginId).put("password", s.loginPassword)
                        .put("reference", request.reference).put("type", request.transactionType).put("amount", request.amount)
                        .put("ksn", request.ksn).put("entryMode", data[2]).put("card", HexUtils.bytesToHex(Arrays.copyOfRange(data, 4, 4 + length)))
                        .put("expiry", new String(data, 4 + length, 4, StandardCharsets.US_ASCII))
                        .put("mobile", request.mobileNumber).put("crnU", s.crnU));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            response = new JSONObject();
            try {
                response.put("status", "FAILED").put("message", session.failureMessage);
            } catch (Exception ignored) {
            }
        }
        // Set on every path before the callback, so the home tab shows completed even for a failed
        // transaction.
        request.completed = true;
        session.callback.onResult(response);
    }
}
