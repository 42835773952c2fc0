/*
 * Does the history screen's network work off the UI thread in three steps. onPreExecute clears
 * FingPayUtils.errorMessage and shows progress. doInBackground sends the request and writes either
 * data or a message into static fields. onPostExecute reads those fields back on the UI thread to
 * fill the list or raise an error dialog. Because errorMessage is the only success signal, each
 * step depends on the previous one leaving it empty or set. The registration mode calls
 * MATMHistoryScreen.loadHistory once it succeeds.
 */
package app.device;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import util.AppUtils;
import com.fingpay.microatmsdk.MATMHistoryScreen;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.HistoryResponse;
import com.fingpay.microatmsdk.data.MerchantLoginData;
import com.fingpay.microatmsdk.data.MerchantMasterData;
import com.fingpay.microatmsdk.data.MerchantRegistrationData;
import com.fingpay.microatmsdk.data.MerchantRegistrationResponse;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;
import com.google.gson.Gson;
import garteto.ConfirmDialog;
import garteto.HttpRequests;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Runs one of two jobs chosen by mode. Mode 0 loads the transaction history for a date range into
 * FingPayUtils.historyList. Any other mode posts MerchantRegistrationData to the login URL. Results and error text
 * pass through shared static fields, and doInBackground always returns null.
 */
public final class MatmScreenTask extends AsyncTask {
    /**
     * The same mode value steers all three callbacks. The array passed to execute must match it:
     * Integer[] for 0, MerchantRegistrationData[] otherwise.
     */
    public final int mode;

    public MatmScreenTask(MATMHistoryScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Date date;
        switch (mode) {
            case 0: {
                // This cast sits outside the try, so a mismatched params array throws
                // ClassCastException instead of setting an error message. Only params[0] is read,
                // and it is a button id.
                Integer[] buttonIds = (Integer[]) params;
                String fD;
                String tD;
                InputStream resp;
                HistoryResponse resHist;
                List<TransactionInfoHistory> records;
                try {
                    // btn_today uses today for both ends of the range and btn_yesterday the day
                    // before. Any other id takes the screen's fromDate and toDate unchanged, with
                    // no check here that from precedes to.
                    if (buttonIds[0] == R.id.btn_today) {
                        Date today = new Date();
                        fD = AppUtils.formatDate(today, "dd-MM-yyyy");
                        tD = AppUtils.formatDate(today, "dd-MM-yyyy");
                    } else if (buttonIds[0] == R.id.btn_yesterday) {
                        Calendar c = Calendar.getInstance();
                        // Calendar.add crosses month and year boundaries. Run on the first of
                        // March, it gives the last day of February.
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        date = c.getTime();
                        fD = AppUtils.formatDate(date, "dd-MM-yyyy");
                        tD = AppUtils.formatDate(date, "dd-MM-yyyy");
                    } else {
                        fD = this.screen.fromDate;
                        tD = this.screen.toDate;
                    }
                    // The old list object is emptied before the field is replaced. Anything still
                    // holding that object sees it empty, not stale.
                    if (AppUtils.hasItems(FingPayUtils.historyList)) {
                        FingPayUtils.historyList.clear();
                    }
                    FingPayUtils.historyList = new ArrayList<>();
                    // MERCHANT_ID is the value the registration mode saved. If it was cleared
                    // there, an empty id is passed to the URL builder.
                    String postURL = FingPayUtils.getMicroAtmHistoryUrl(this.screen.session.prefs.getString(
                            "MERCHANT_ID"),
                            fD,
                            tD);
                    // A blank URL skips the request and sets no message. onPostExecute then treats
                    // the run as a success and shows an empty list with a total of 0.00.
                    if (AppUtils.hasText(postURL)) {
                        // The screen's imei, superMerchantId and merchantUserId go with every
                        // request this task makes.
                        resp = HttpRequests.openStream(postURL, this.screen,
                                this.screen.imei,
                                this.screen.superMerchantId,
                                this.screen.merchantUserId);
                        String errorMsg;
                        if (resp != null) {
                            // A response that cannot be parsed comes back null and is reported as
                            // a network error further down.
                            resHist = (HistoryResponse) AppUtils.parseResponse(resp, HistoryResponse.class,
                                    this.screen);
                            if (resHist != null) {
                                // When status is false the server's message becomes the error. If
                                // that message is null or empty, onPostExecute takes the success
                                // path with no rows.
                                if (resHist.isStatus()) {
                                    resHist.toString();
                                    records = resHist.getData();
                                    // An empty or missing record list is reported with
                                    // no_transactions_exception and does not count as a success.
                                    if (AppUtils.hasItems((ArrayList) records)) {
                                        for (TransactionInfoHistory th : records) {
                                            FingPayUtils.historyList.add(th);
                                        }
                                        // errorMessage is still the empty string from
                                        // onPreExecute, which is what onPostExecute reads as
                                        // success.
                                        return null;
                                    } else {
                                        errorMsg = this.screen.getString(R.string.no_transactions_exception);
                                    }
                                } else {
                                    errorMsg = resHist.getMessage();
                                }
                            } else {
                                errorMsg = this.screen.getString(R.string.network_exception);
                            }
                        } else {
                            errorMsg = this.screen.getString(R.string.network_exception);
                        }
                        // Every failure branch above ends here. onPostExecute treats a non-empty
                        // FingPayUtils.errorMessage as an error.
                        FingPayUtils.errorMessage = errorMsg;
                    }
                } catch (Exception e) {
                    // Exception text is written only when no message is present, so a message
                    // already set is not replaced.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e.toString();
                    }
                }
                return null;
            }
            default: {
                // On success this stores the merchant id under USERNAME. When master data is
                // present, it also stores that data's id under MERCHANT_ID, which mode 0 reads to
                // build the history URL; without it MERCHANT_ID is cleared.
                MerchantRegistrationData[] registrations = (MerchantRegistrationData[]) params;
                InputStream resp2;
                MerchantRegistrationResponse regResPos;
                try {
                    // A blank login URL or a null first element skips the request and sets no
                    // message. onPostExecute then treats the run as a success and calls
                    // loadHistory.
                    String url1 = FingPayUtils.getLoginUrl();
                    MerchantRegistrationData regData = registrations[0];
                    if (AppUtils.hasText(url1) && regData != null) {
                        // The request body is the registration object serialised with the screen's
                        // Gson instance.
                        String json1 = this.screen.gson.toJson(regData);
                        if (AppUtils.hasText(json1)) {
                            resp2 = HttpRequests.postRequest(url1, json1, this.screen,
                                    this.screen.imei,
                                    this.screen.superMerchantId,
                                    this.screen.merchantUserId);
                            String errorMsg2;
                            if (resp2 != null) {
                                regResPos = (MerchantRegistrationResponse) AppUtils.parseResponse(
                                        resp2,
                                        MerchantRegistrationResponse.class,
                                        this.screen);
                                if (regResPos != null) {
                                    // Success with login data but no master data still returns
                                    // without a message, and MERCHANT_ID is cleared, so no earlier
                                    // merchant's history is loaded.
                                    if (regResPos.isStatus() && regResPos.getData() != null) {
                                        MerchantLoginData loginData = regResPos.getData();
                                        if (loginData != null) {
                                            loginData.toString();
                                            // USERNAME takes the merchant id from the request
                                            // sent, not from the response.
                                            this.screen.session.prefs.putString(
                                                    "USERNAME", regData.getMerchantId());
                                            MerchantMasterData masterData =
                                                    loginData.getMerchantMasterData();
                                            if (masterData != null) {
                                                // The master data is also kept in a static field, so
                                                // it outlives this screen.
                                                FingPayUtils.merchantMasterData = masterData;
                                                this.screen.session.prefs.putString(
                                                        "MERCHANT_ID",
                                                        String.valueOf(masterData.getId()));
                                                return null;
                                            }
                                            this.screen.session.prefs.putString("MERCHANT_ID", "");
                                        }
                                        return null;
                                    } else {
                                        errorMsg2 = regResPos.getMessage();
                                    }
                                } else {
                                    errorMsg2 = this.screen.getString(R.string.network_exception);
                                }
                                FingPayUtils.errorMessage = errorMsg2;
                            }
                        }
                    }
                } catch (Exception e2) {
                    // As in the history branch, an exception only fills an empty message.
                    if (!AppUtils.hasText(FingPayUtils.errorMessage)) {
                        FingPayUtils.errorMessage = e2.toString();
                    }
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                // A null or empty FingPayUtils.errorMessage means the background step set no error.
                if (FingPayUtils.errorMessage == null || FingPayUtils.errorMessage.length() <= 0) {
                    // The list is captured before anything below can touch the static field.
                    ArrayList<TransactionInfoHistory> items = FingPayUtils.historyList;
                    // When an adapter is already bound, it wraps this same transactions list.
                    // Clearing the list and notifying below empties the visible rows before they
                    // are refilled.
                    if (this.screen.transactions != null) {
                        this.screen.transactions.clear();
                    } else {
                        this.screen.transactions = new ArrayList<>();
                    }
                    BaseAdapter baseAdapter = this.screen.adapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                    // Every non-null item becomes a row, but only successful ones count towards
                    // the total. Items of 100.0 (success) and 50.0 (failed) give two rows and a
                    // total of 100.00.
                    double totalAMount = 0.0d;
                    if (AppUtils.hasItems(items)) {
                        for (TransactionInfoHistory history : items) {
                            if (history != null) {
                                double amount = history.getAmount();
                                if (history.isSuccess()) {
                                    totalAMount += amount;
                                }
                                this.screen.transactions.add(history);
                            }
                        }
                    }
                    if (AppUtils.hasItems(this.screen.transactions)) {
                        // Ordering comes entirely from MATMHistoryScreen.timeComparator.
                        Collections.sort(this.screen.transactions, MATMHistoryScreen.timeComparator);
                        MATMHistoryScreen historyScreen = this.screen;
                        // A new adapter is built on every load, and the resource passed here is 0.
                        // layoutResId and inflater must be set before setAdapter below, because
                        // getView inflates with both and would fail without them.
                        historyScreen.adapter = new TransactionAdapter(historyScreen, 0,
                                this.screen.transactions);
                        ((TransactionAdapter) this.screen.adapter).layoutResId =
                                R.layout.mfpay_item_transaction_row_material;
                        ((TransactionAdapter) this.screen.adapter).inflater = (LayoutInflater) this.screen.getSystemService(
                                "layout_inflater");
                        this.screen.historyList.setAdapter(this.screen.adapter);
                        // DecimalFormat uses only the last grouping interval in a pattern, so this
                        // groups by three digits: 1234567.5 is shown as 1,234,567.50.
                        this.screen.totalText.setText(this.screen.getString(
                                R.string.total_text) + " " + new DecimalFormat(
                                "#,##,##,##0.00").format(totalAMount));
                        BaseAdapter baseAdapter2 = this.screen.adapter;
                        if (baseAdapter2 != null) {
                            baseAdapter2.notifyDataSetChanged();
                        }
                    } else {
                        // With no rows the total is shown as a fixed 0.00 and no adapter is bound.
                        this.screen.totalText.setText(this.screen.getString(R.string.total_text) + " 0.00");
                    }
                    // The results area is made visible whether or not any rows were found.
                    this.screen.resultsView.setVisibility(View.VISIBLE);
                } else {
                    // The error is shown in a dialog that cannot be cancelled. FingPayUtils.errorMessage is then reset
                    // to "" so the next run starts without a message.
                    this.screen.alertDialog = new ConfirmDialog(this.screen, FingPayUtils.errorMessage, false);
                    this.screen.alertDialog.setTitle(
                            this.screen.getString(R.string.error));
                    this.screen.alertDialog.setCancelable(false);
                    FingPayUtils.errorMessage = "";
                    AppUtils.dismissProgress();
                    this.screen.alertDialog.show();
                }
                // loading is set to true in onPreExecute for mode 0 and cleared here, whichever way the
                // load ended.
                this.screen.loading = false;
                AppUtils.dismissProgress();
                super.onPostExecute(result);
                break;
            }
            default: {
                // Any failure while dismissing progress is caught and discarded, so the result is
                // still handled.
                try {
                    AppUtils.dismissProgress();
                } catch (Exception e) {
                    e.toString();
                    Gson gson = AppUtils.gson;
                }
                if (FingPayUtils.errorMessage == null || FingPayUtils.errorMessage.length() <= 0) {
                    // A successful registration hands control to MATMHistoryScreen.loadHistory.
                    MATMHistoryScreen.loadHistory(this.screen);
                } else {
                    // This dialog differs from the history branch's only in the third
                    // ConfirmDialog argument.
                    this.screen.alertDialog = new ConfirmDialog(this.screen, FingPayUtils.errorMessage, true);
                    this.screen.alertDialog.setTitle(
                            this.screen.getString(R.string.error));
                    this.screen.alertDialog.setCancelable(false);
                    FingPayUtils.errorMessage = "";
                    AppUtils.dismissProgress();
                    this.screen.alertDialog.show();
                }
                super.onPostExecute(result);
                return;
            }
        }
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0: {
                // Any progress dialog already showing is dismissed first, so only one is on
                // screen. Resetting FingPayUtils.errorMessage keeps a message from an earlier run from being read as
                // this run's failure.
                this.screen.loading = true;
                FingPayUtils.errorMessage = "";
                AppUtils.dismissProgress();
                AppUtils.showProgress(this.screen);
                break;
            }
            default: {
                // The reset comes before the try, so it happens even when showing progress throws.
                // Such an exception is swallowed and the task still runs.
                FingPayUtils.errorMessage = "";
                try {
                    AppUtils.dismissProgress();
                    AppUtils.showProgress(this.screen);
                    return;
                } catch (Exception e) {
                    e.toString();
                    Gson gson = AppUtils.gson;
                    return;
                }
            }
        }
    }

    /**
     * doInBackground reads this screen from the worker thread: its prefs, identifiers, date
     * fields, Gson and string resources. onPostExecute updates its views.
     */
    public final MATMHistoryScreen screen;
}
