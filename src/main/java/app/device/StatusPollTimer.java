/*
 * Waits 70 seconds, with one-second ticks that do nothing, and then sends one status check. The
 * check is built from the activity's merchant login id, transaction id and super merchant id and
 * runs through TransactionTask in mode 0, which cancels this timer when it completes.
 */
package app.device;

import android.os.CountDownTimer;

import util.AppUtils;
import com.fingpay.microatmsdk.PostDataActivity;
import com.fingpay.microatmsdk.data.StatusReqModel;
import com.google.gson.Gson;

public final class StatusPollTimer extends CountDownTimer {
    public StatusPollTimer(PostDataActivity activity) {
        // 70000 ms in total, ticking every 1000 ms.
        super(70000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        Gson gson = AppUtils.gson;
        StatusReqModel statusModel = new StatusReqModel();
        statusModel.setMerchantLoginId(this.activity.merchantUserId);
        statusModel.setMerchantTranId(this.activity.merchantTranId);
        statusModel.setSuperMerchantId(this.activity.superMerchantId);
        new TransactionTask(this.activity, 0).execute(new StatusReqModel[]{statusModel});
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        Gson gson = AppUtils.gson;
    }

    public final PostDataActivity activity;
}
