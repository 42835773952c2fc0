package app.device;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.fingpay.microatmsdk.VendorVerifyActivity;
import com.fingpay.microatmsdk.data.FingPayUtils;
import com.fingpay.microatmsdk.data.KeysReqModel;
import com.fingpay.microatmsdk.data.MposKeysResponse;

import java.io.InputStream;
import java.util.Date;

import app.imaging.SessionHolder;
import app.misc.TaggedWrapper;
import garteto.HttpRequests;
import util.AppUtils;

/** Fetches the reader's MPOS keys, keeps them in mpos_keys_table (loaded today, not yet in the reader), then fetches their auth key. */
public final class KeyLoadTask extends AsyncTask {
    public final VendorVerifyActivity activity;

    public KeyLoadTask(VendorVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        FingPayUtils.errorMessage = "";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        KeysReqModel req = ((KeysReqModel[]) params)[0];
        try {
            InputStream is = HttpRequests.postRequest(FingPayUtils.getMposKeysUrl(), activity.gson.toJson(req), activity, activity.imei, activity.superMerchantId, activity.merchantUserId);
            MposKeysResponse res = is == null ? null : (MposKeysResponse) AppUtils.parseResponse(is, MposKeysResponse.class, activity);
            if (res == null) {
                if (!AppUtils.hasText(FingPayUtils.errorMessage)) FingPayUtils.errorMessage = activity.getString(com.fingpay.microatmsdk.R.string.something_went_wrong);
            } else if (!res.isStatus() || !AppUtils.hasText(res.getData())) {
                FingPayUtils.errorMessage = res.getMessage();
            } else {
                SessionHolder db = activity.session;
                TaggedWrapper dao = db.dao;
                String serial = req.getMposSerialNumber();
                int id = dao.findKeysId(serial);
                ContentValues values = new ContentValues();
                values.put("api_keys", res.getData());
                values.put("keys_loaded", "false");
                values.put("keys_loaded_date", AppUtils.formatDate(new Date(), "yyyy-MM-dd"));
                db.beginTransaction();
                if (id == -1) {
                    values.put("mpos_serial_number", serial);
                    db.database.insert("mpos_keys_table", null, values);
                } else {
                    db.database.update("mpos_keys_table", values, "mpos_serial_number = ?", new String[]{serial});
                }
                db.endTransaction();
            }
        } catch (Exception e) {
            if (!AppUtils.hasText(FingPayUtils.errorMessage)) FingPayUtils.errorMessage = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (AppUtils.hasText(FingPayUtils.errorMessage)) {
            VendorVerifyActivity.showPendingError(activity);
        } else {
            activity.fetchAuthKey();
        }
    }
}
