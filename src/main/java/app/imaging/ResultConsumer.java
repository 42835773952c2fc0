/*
 * Passes a consumed value to the target picked by switching_field. Selector 2 reports an
 * ImageCaptureException through A4.a(), selectors 0 and 1 call handleInput on a
 * DeviceDiscoveryTask for a null value, and any other selector gives a WindowLayoutInfo to a
 * FlutterView.
 */
package app.imaging;

import androidx.camera.core.ImageCaptureException;
import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

import capture.CaptureOptions;

import com.google.android.gms.internal.mlkit_vision_barcode.A4;

import io.flutter.embedding.android.FlutterView;

public final class ResultConsumer implements Consumer {
    public final int switching_field;
    public final Object switch_message;

    public ResultConsumer(int i, Object obj) {
        this.switching_field = i;
        this.switch_message = obj;
    }

    // switching_field selects which target switch_message holds and how the value is delivered.
    @Override
    public final void accept(Object obj) {
        switch (this.switching_field) {
            case 0:
                if (obj == null) {
                    ((DeviceDiscoveryTask) this.switch_message).handleInput();
                    throw null;
                }
                throw new ClassCastException();
            case 1:
                if (obj == null) {
                    ((DeviceDiscoveryTask) this.switch_message).handleInput();
                    throw null;
                }
                throw new ClassCastException();
            case 2:
                ImageCaptureException imageCaptureException = (ImageCaptureException) obj;
                A4.a();
                return;
            // Every selector other than 0, 1 or 2 sets the FlutterView's display features from the
            // layout info.
            default:
                ((FlutterView) this.switch_message).setWindowInfoListenerDisplayFeatures((WindowLayoutInfo) obj);
                return;
        }
    }

    /**
     * Fixes the selector at 1, so accept takes the DeviceDiscoveryTask branch.
     */
    public ResultConsumer(DeviceDiscoveryTask deviceDiscoveryTask, CaptureOptions captureOptions) {
        this.switching_field = 1;
        this.switch_message = deviceDiscoveryTask;
    }
}
