/*
 * Runs the payment request and its follow-up status check for PostDataActivity. onPreExecute sets
 * a processing text and, unless the activity is finishing, clears FingPayUtils.errorMessage.
 * doInBackground posts JSON built with the activity's Gson and picks the next step itself:
 * showFailure, returnResult or a StatusPollTimer. onPostExecute adds nothing. StatusPollTimer runs
 * mode 0 after the payment mode has started it.
 */
package app.device;

import android.os.AsyncTask;

import util.AppUtils;
import com.fingpay.microatmsdk.PostDataActivity;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.MicroAtmPaymentReqModel;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.fingpay.microatmsdk.data.StatusReqModel;
import com.google.gson.Gson;
import garteto.HttpRequests;

/**
 * Mode 0 posts a status check. Any other mode posts the payment request to a URL chosen by
 * activity.transactionType. A response is left in FingPayUtils.transactionResponse and a message in FingPayUtils.errorMessage. The next screen step is started
 * from doInBackground itself, on an error too.
 */
public final class TransactionTask extends AsyncTask {
    /**
     * 0 selects the status check and any other value the payment request. The params array must be
     * StatusReqModel[] or MicroAtmPaymentReqModel[] to match.
     */
    public final int mode;

    public TransactionTask(PostDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0: {
                StatusReqModel[] statusRequest = (StatusReqModel[]) params;
                try {
                    StatusReqModel statusRequestModel = statusRequest[0];
                    String statusreqJson = this.activity.gson.toJson(statusRequestModel);
                    if (AppUtils.hasText(statusreqJson)) {
                        // postForResponse sends the screen's imei, superMerchantId and
                        // merchantUserId with the body and returns an already parsed response, or
                        // null.
                        MicroAtmTransactionResponse statusResponse =
                                (MicroAtmTransactionResponse) HttpRequests.postForResponse(
                                        FingPayUtils.getMicroAtmStatusUrl(),
                                        statusreqJson,
                                        this.activity,
                                        this.activity.imei,
                                        this.activity.superMerchantId,
                                        this.activity.merchantUserId);
                        if (statusResponse != null) {
                            statusResponse.toString();
                            // Status code 10006 is taken as a failure and only its message is
                            // kept. Any other code stores the whole response in FingPayUtils.transactionResponse.
                            if (statusResponse.getStatusCode() != 10006) {
                                this.activity.gson.toJson(statusResponse);
                                FingPayUtils.transactionResponse = statusResponse;
                            } else {
                                FingPayUtils.errorMessage = statusResponse.getMessage();
                            }
                        } else if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                            FingPayUtils.errorMessage = this.activity.getString(
                                    R.string.network_exception);
                        }
                    }
                    // statusPollTimer was assigned by the payment mode before this check ran. If
                    // it were null, the resulting exception would end in showFailure through the
                    // catch below.
                    this.activity.statusPollTimer.cancel();
                    // A message is passed to activity.showFailure. Otherwise PostDataActivity.returnResult runs.
                    if (AppUtils.hasText(FingPayUtils.errorMessage)) {
                        // Both calls happen on this worker thread, not in onPostExecute.
                        this.activity.showFailure(FingPayUtils.errorMessage);
                    } else {
                        PostDataActivity.returnResult(this.activity);
                    }
                } catch (Exception e) {
                    // Any exception, including a cast or JSON failure, ends in showFailure with
                    // the first message recorded.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e.toString();
                    }
                    this.activity.showFailure(FingPayUtils.errorMessage);
                }
                return null;
            }
            default: {
                MicroAtmPaymentReqModel[] paymentData = ((MicroAtmPaymentReqModel[]) params);
                try {
                    Gson gson = AppUtils.gson;
                    MicroAtmPaymentReqModel paymentReq = paymentData[0];
                    String url2 = "";
                    // transactionType values other than 2, 3, 4, 7, 8, 9 and 10 leave url2 as "", and that empty
                    // URL is still posted.
                    switch (this.activity.transactionType) {
                        case 2: {
                            url2 = FingPayUtils.getMicroAtmCwUrl();
                            break;
                        }
                        case 3: {
                            url2 = FingPayUtils.getMicroAtmCdUrl();
                            break;
                        }
                        case 4: {
                            url2 = FingPayUtils.getMicroAtmBiUrl();
                            break;
                        }
                        case 7: {
                            url2 = FingPayUtils.getMicroAtmMsUrl();
                            break;
                        }
                        case 8: {
                            url2 = FingPayUtils.getMicroAtmChangePinUrl();
                            break;
                        }
                        case 9: {
                            url2 = FingPayUtils.getMicroAtmCardActivationUrl();
                            break;
                        }
                        case 10: {
                            url2 = FingPayUtils.getMicroAtmPinResetUrl();
                            break;
                        }
                    }
                    // The request is sent only when the serialised body is non-empty. With an
                    // empty body no message is set, and the code below goes straight to
                    // returnResult.
                    String reqJson = this.activity.gson.toJson(paymentReq);
                    "url :".concat(String.valueOf(url2));
                    if (AppUtils.hasText(reqJson)) {
                        MicroAtmTransactionResponse microAtmResponse =
                                (MicroAtmTransactionResponse) HttpRequests.postForResponse(url2,
                                        reqJson,
                                        this.activity,
                                        this.activity.imei,
                                        this.activity.superMerchantId,
                                        this.activity.merchantUserId);
                        if (microAtmResponse != null) {
                            microAtmResponse.toString();
                            // As in mode 0, status code 10006 keeps only the message and every
                            // other code stores the full response.
                            if (microAtmResponse.getStatusCode() != 10006) {
                                this.activity.gson.toJson(microAtmResponse);
                                FingPayUtils.transactionResponse = microAtmResponse;
                            } else {
                                FingPayUtils.errorMessage = microAtmResponse.getMessage();
                            }
                        } else if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                            FingPayUtils.errorMessage = this.activity.getString(
                                    R.string.network_exception);
                        }
                    }
                    // While the activity is finishing, nothing is shown and no next step is
                    // started. Any message stays in the static field until the next onPreExecute
                    // that runs while the activity is not finishing.
                    if (!this.activity.isFinishing()) {
                        // Only when transactionType is 2 and the message equals your_txn_id_is does the flow
                        // start the 70-second StatusPollTimer (on the UI thread, which has a
                        // Looper) instead of showing the message.
                        if (this.activity.transactionType == 2 && FingPayUtils.errorMessage.equals(this.activity.getString(
                                R.string.your_txn_id_is))) {
                            this.activity.runOnUiThread(() -> {
                                this.activity.statusPollTimer = new StatusPollTimer(this.activity);
                                this.activity.statusPollTimer.start();
                            });
                        } else if (AppUtils.hasText(FingPayUtils.errorMessage) && !FingPayUtils.errorMessage.equals(
                                this.activity.getString(
                                        R.string.your_txn_id_is))) {
                            // Progress is dismissed before the failure is shown, so the two do not
                            // overlap.
                            AppUtils.dismissProgress();
                            this.activity.showFailure(FingPayUtils.errorMessage);
                        } else {
                            // Reached with an empty message, or with your_txn_id_is when the type
                            // is not 2.
                            PostDataActivity.returnResult(this.activity);
                        }
                    }
                } catch (Exception e2) {
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e2.toString();
                    }
                    // e.g. no connection: the failure is shown and returned as the other errors are
                    this.activity.showFailure(FingPayUtils.errorMessage);
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Both modes only call super, because doInBackground has already started the next step.
        switch (mode) {
            case 0: {
                super.onPostExecute(result);
                return;
            }
            default: {
                super.onPostExecute(result);
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0: {
                // Runs on the UI thread before the background work, so the label is visible during
                // the status request.
                this.activity.statusText.setText("Processing...status");
                // FingPayUtils.errorMessage is reset only while the activity is not finishing, so each run's checks see
                // only its own messages.
                if (!this.activity.isFinishing()) {
                    AppUtils.dismissProgress();
                    FingPayUtils.errorMessage = "";
                    break;
                } else {
                    break;
                }
            }
            default: {
                // The payment label lacks the status suffix, which tells the two phases apart on
                // screen.
                this.activity.statusText.setText("Processing...");
                Gson gson = AppUtils.gson;
                if (!this.activity.isFinishing()) {
                    AppUtils.dismissProgress();
                    FingPayUtils.errorMessage = "";
                    break;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * The worker thread reads the activity's Gson, identifiers, transactionType and isFinishing
     * here. The status step's timer, statusPollTimer, is written back to it on the UI thread.
     */
    public final PostDataActivity activity;
}
