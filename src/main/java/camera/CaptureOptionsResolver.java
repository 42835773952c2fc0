/*
 * Maps kind to one of two operations: it posts a CompleterCallback with the same kind onto the
 * executor held in gate.e and returns that operation's label.
 */
package camera;

import androidx.camera.core.impl.utils.executor.j_2;
import androidx.concurrent.futures.h_2;
import androidx.concurrent.futures.i_2;

import okio.g;

public final class CaptureOptionsResolver
        implements i_2 {

    public final int kind;
    public final g gate;

    public CaptureOptionsResolver(g controlUpdateCanceller, int i) {
        this.kind = i;
        this.gate = controlUpdateCanceller;
    }

    @Override
    public final Object w(h_2 completer) {
        // Kind 0 gives "addCaptureRequestOptions" and every other value gives
        // "clearCaptureRequestOptions". The label is returned at once, while the posted callback
        // runs later on the executor thread.
        switch (kind) {
            case 0:
                g controlUpdateCanceller = this.gate;
                // getClass() throws NullPointerException here if gate is null, before anything is
                // posted.
                controlUpdateCanceller.getClass();
                j_2 executor = (j_2) controlUpdateCanceller.e;
                CompleterCallback completerCallback = new CompleterCallback(controlUpdateCanceller, completer, 0);
                executor.execute(completerCallback);
                return "addCaptureRequestOptions";
            default:
                g controlUpdateCanceller2 = this.gate;
                controlUpdateCanceller2.getClass();
                j_2 executor2 = (j_2) controlUpdateCanceller2.e;
                CompleterCallback completerCallback2 = new CompleterCallback(controlUpdateCanceller2, completer, 1);
                executor2.execute(completerCallback2);
                return "clearCaptureRequestOptions";
        }
    }
}
