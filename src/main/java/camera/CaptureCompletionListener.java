/*
 * Watches capture results for the request whose tag matches the object held in gate.h, and calls
 * a(null) on that object once such a result arrives.
 */
package camera;

import android.hardware.camera2.TotalCaptureResult;

import androidx.camera.camera2.internal.l_2;
import androidx.camera.core.impl.Y_2;
import androidx.concurrent.futures.h_2;

import okio.g;

public final class CaptureCompletionListener
        implements l_2 {

    public final g gate;

    public CaptureCompletionListener(g controlUpdateCanceller) {
        this.gate = controlUpdateCanceller;
    }

    @Override
    public final boolean a(TotalCaptureResult totalCaptureResult) {
        h_2 completer2 = (h_2) this.gate.h;
        h_2 completer3 = null;
        // The object in gate.h is matched by comparing its hashCode with the Integer stored under
        // the "Camera2CameraControl" key of the request's Y_2 tag. On a match gate.h is cleared
        // before a(null) runs, so a later result carrying the same tag finds nothing to match.
        if (completer2 != null) {
            Object tag = totalCaptureResult.getRequest().getTag();
            if (tag instanceof Y_2) {
                Integer tagValue = (Integer) ((Y_2) tag).a.get("Camera2CameraControl");
                if (tagValue != null && tagValue.equals(((h_2) this.gate.h).hashCode())) {
                    h_2 completer4 = (h_2) this.gate.h;
                    this.gate.h = null;
                    completer3 = completer4;
                }
            }
        }
        if (completer3 != null) {
            completer3.a(null);
        }
        // Returns false in every case.
        return false;
    }
}
