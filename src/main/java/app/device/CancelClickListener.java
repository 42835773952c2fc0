/*
 * Click handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package app.device;

import android.content.DialogInterface;

import util.AppUtils;
import com.google.gson.Gson;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Gson gson = AppUtils.gson;
        dialog.cancel();
    }
}
