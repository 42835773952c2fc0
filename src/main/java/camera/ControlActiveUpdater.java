/*
 * Sets gate's flag b to the requested value and acts only when the value actually changes, so
 * repeated calls with the same value do nothing.
 */
package camera;

import androidx.camera.camera2.internal.e_2;
import androidx.camera.camera2.internal.m_2;
import androidx.camera.core.CameraControl$OperationCanceledException;
import androidx.concurrent.futures.h_2;

import okio.g;

public final class ControlActiveUpdater
        implements java.lang.Runnable {

    public final g gate;
    public final boolean enabled;

    public ControlActiveUpdater(g controlUpdateCanceller, boolean z) {
        this.gate = controlUpdateCanceller;
        this.enabled = z;
    }

    @Override
    public final void run() {
        g controlUpdateCanceller = this.gate;
        boolean b = controlUpdateCanceller.b;
        boolean z = this.enabled;
        if (b != z) {
            controlUpdateCanceller.b = z;
            // Turning on: if flag c is set, an e_2 is posted on the m_2 executor and c is cleared,
            // so it is posted once per set. Turning off: the object in gate.h gets b() with an
            // OperationCanceledException and is cleared, so CaptureCompletionListener can no
            // longer match it.
            if (z) {
                if (controlUpdateCanceller.c) {
                    m_2 control = (m_2) controlUpdateCanceller.d;
                    control.getClass();
                    e_2 control2 =
                            new e_2(control, 0);
                    control.b.execute(control2);
                    controlUpdateCanceller.c = false;
                    return;
                }
                return;
            }
            h_2 updateSessionConfigCompleter = (h_2) controlUpdateCanceller.h;
            if (updateSessionConfigCompleter != null) {
                updateSessionConfigCompleter
                        .b(new CameraControl$OperationCanceledException("The camera control has became inactive."));
                controlUpdateCanceller.h = null;
            }
        }
    }
}
