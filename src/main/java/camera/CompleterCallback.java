/*
 * Runnable posted by CaptureOptionsResolver that hands its completer to gate.b on the executor
 * thread.
 */
package camera;

import androidx.concurrent.futures.h_2;

import okio.g;

public final class CompleterCallback
        implements Runnable {

    public final int kind;
    public final g gate;
    public final h_2 completer;

    public CompleterCallback(g controlUpdateCanceller, h_2 completer, int i) {
        this.kind = i;
        this.gate = controlUpdateCanceller;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // Both branches make the same gate.b(completer) call, so kind only records which operation
        // scheduled the callback.
        switch (kind) {
            case 0:
                // addCaptureRequestOptions
                gate.b(completer);
                return;
            default:
                // clearCaptureRequestOptions
                gate.b(completer);
                return;
        }
    }
}
