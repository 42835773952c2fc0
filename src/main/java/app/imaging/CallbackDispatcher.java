/*
 * Routes many unrelated callback interfaces through one class: each instance keeps an integer
 * selector and a target object, and every callback casts the target to the type its branch expects
 * and passes the call on. Image-available callbacks either log and close the newest image or bump
 * a counter on a reader before handing the reader on. Future resolvers store the completer on the
 * target and return a label. Location task callbacks report success, failure or a settings check
 * to a channel result. The selector must agree with the target's type, or the casts throw
 * ClassCastException.
 */
package app.imaging;

import processing.OutConfig;
import processing.SettableSurface;
import processing.SurfaceEdge;
import processing.SurfaceOutput;

import channels.MessageReply;
import channels.MethodResult;

import android.content.ClipData;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.camera.camera2.internal.Z_2;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Q_2;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.r_2;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.B_2;

import capture.RepeatingRequestWait;

import com.baseflow.geolocator.errors.ErrorCodes;
import com.google.android.gms.internal.mlkit_vision_barcode.A4;
import com.google.android.gms.internal.mlkit_vision_barcode.B4;
import com.google.android.gms.internal.mlkit_vision_barcode.u4;
import com.google.android.gms.internal.mlkit_vision_barcode.x4;

import compat.PlatformContentBuilder;

import functions.FutureFunction;

import futures.ResultFuture;

import inputcontent.ContentInfoImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import widget.ContentReceiverView;

import org.json.JSONException;
import org.json.JSONObject;

import position.PositionCallback;

import results.CaptureResultHolder;

import settings.LocationStates;
import settings.SettingsResult;

import support.CommitContentListener;
import support.FutureUtil;
import support.ValueHolder;

import tasks.CompletionCallback;
import tasks.FailureCallback;
import tasks.PendingTask;
import tasks.SuccessCallback;

import updates.LocationClient;

import views.ViewMatcher;

public final class CallbackDispatcher implements ImageReaderProxy.OnImageAvailableListener,
        CallbackToFutureAdapter.Resolver, SuccessCallback, FailureCallback, CompletionCallback, FutureFunction,
        CommitContentListener, ViewMatcher, MessageReply {
    /**
     * Selects a branch in the switching callbacks; the branches test 0, 1, 3, 6 and 7, and any
     * other value falls into each switch's default branch.
     */
    public final int switching_field;
    /**
     * Cast without checks in every method, so its runtime type must match both the selector and
     * the callback being invoked.
     */
    public final Object switch_message;

    public CallbackDispatcher(int i, Object obj) {
        this.switching_field = i;
        this.switch_message = obj;
    }

    @Override
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        try {
            switch (this.switching_field) {
                case 0:
                    try {
                        // acquireLatestImage may return null when nothing is queued; a non-null
                        // image is closed right after logging so it goes back to the reader.
                        ImageProxy image = imageReaderProxy.acquireLatestImage();
                        if (image != null) {
                            A4.a();
                            Objects.toString(image);
                            u4.b("CaptureNode");
                            image.close();
                        } else {
                            new ImageCaptureException(2, "Failed to acquire latest image", (Throwable) null);
                            A4.a();
                        }
                    } catch (IllegalStateException e) {
                        new ImageCaptureException(2, "Failed to acquire latest image", e);
                        A4.a();
                    }
                    return;
                default:
                    Q_2 reader = (Q_2) this.switch_message;
                    // The counter c is raised under the reader's own lock a before d() runs, so
                    // the count changes before the image is handed on.
                    synchronized (reader.a) {
                        reader.c++;
                    }
                    reader.d(imageReaderProxy);
                    return;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Each branch saves the completer on its target so that object can finish the future
        // later, and returns a label that describes the future.
        switch (this.switching_field) {
            case 1:
                androidx.camera.core.impl.utils.executor.a_2 executor = B4.a();
                ResultFuture future = (ResultFuture) this.switch_message;
                // Links future to completer through FutureUtil.propagate on the executor from
                // B4.a(); the returned label marks the link as not propagating cancellation.
                FutureUtil.propagate(false, future, completer, executor);
                return "nonCancellationPropagating[" + future + "]";
            case 6:
                SettableSurface settableSurface = (SettableSurface) this.switch_message;
                settableSurface.completer = completer;
                return "SettableFuture hashCode: " + settableSurface.hashCode();
            case 7:
                ((SurfaceOutput) this.switch_message).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            default:
                RepeatingRequestWait waiter = (RepeatingRequestWait) this.switch_message;
                waiter.completer = completer;
                return "WaitForRepeatingRequestStart[" + waiter + "]";
        }
    }

    /**
     * Writes into the shared CaptureResultHolder singleton, so each call overwrites the last
     * result; the same holder is returned after x4.a runs on the target.
     */
    public final Object applyResult(Object obj) {
        r_2 source = (r_2) obj;
        CaptureResultHolder holder = CaptureResultHolder.INSTANCE;
        holder.result = source;
        x4.a((B_2) this.switch_message);
        return holder;
    }

    @Override
    public final ResultFuture apply(Object obj) {
        // The argument is ignored; the result is always field j of the r_2 held as target.
        return ((r_2) this.switch_message).j;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.switching_field) {
            // Selector 3 ignores the result and restarts updates with the client's own stored
            // locationRequest; any other selector treats the result as a Location.
            case 3:
                LocationClient locationClient = (LocationClient) this.switch_message;
                locationClient.startUpdates(locationClient.locationRequest);
                return;
            default:
                ((PositionCallback) this.switch_message).onLocationChanged((Location) obj);
                return;
        }
    }

    @Override
    public final boolean matches(View view) {
        // Returns on the first class the view is an instance of, so subclasses also match; an
        // empty array matches nothing.
        for (int i = 0; i < ((Class[]) this.switch_message).length; i++) {
            if (((Class[]) this.switch_message)[i].isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    public final boolean commitContent(ValueHolder contentInfo, int i, Bundle bundle) {
        androidx.core.view.c_2 builder;
        // On API 25 and up with bit 0 of the flags set, permission is requested first and any
        // exception makes the commit return false.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                ((ContentInfoImpl) contentInfo.value).requestPermission();
            } catch (Exception e) {
                return false;
            }
            Parcelable parcelable = (Parcelable) ((ContentInfoImpl) contentInfo.value).getInfo();
            // A null bundle gets a fresh one; a given bundle is copied so the added extra never
            // lands in the caller's instance.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        ContentInfoImpl impl = (ContentInfoImpl) contentInfo.value;
        // The content URI becomes the clip's single item, labelled by the content description.
        ClipData clipData = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        int i2 = 2;
        // API 31 and up use the platform builder, older releases the compat builder; both receive
        // the same clip and the integer 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PlatformContentBuilder(clipData, i2);
        } else {
            androidx.core.view.d_2 compatBuilder = new androidx.core.view.d_2();
            builder = compatBuilder;
            compatBuilder.b = clipData;
            compatBuilder.c = 2;
        }
        builder.f(impl.getLinkUri());
        builder.d(bundle);
        // performReceiveContent returns whatever content was left unconsumed, so true means the
        // receiver took all of it.
        return ViewCompat.performReceiveContent((ContentReceiverView) this.switch_message, builder.c()) == null;
    }

    public final void applyRotation(androidx.camera.core.j_2 transformation) {
        // Each output's rotation is the transformation's b minus the config's rotationDegrees,
        // negated when mirrored, then brought into 0 to 359; for example b = 0 and rotationDegrees
        // = 90 gives -90, which becomes 270, or 90 when mirrored.
        Iterator it = ((Map) this.switch_message).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int i = transformation.b - ((OutConfig) entry.getKey()).rotationDegrees;
            if (((OutConfig) entry.getKey()).mirroring) {
                i = -i;
            }
            // Java's % keeps the sign of the dividend, so -90 % 360 is -90 and needs the extra
            // 360.
            int i2 = i % 360;
            if (i2 < 0) {
                i2 += 360;
            }
            ((SurfaceEdge) entry.getValue()).updateTransformation(i2, -1);
        }
    }

    @Override
    public final void onComplete(PendingTask task) {
        // A failed task and a successful one with a null result both report
        // locationServicesDisabled through the channel result in the target holder.
        if (!task.isSuccessful()) {
            ValueHolder holder = (ValueHolder) this.switch_message;
            ErrorCodes errorCodes = ErrorCodes.locationServicesDisabled;
            String errorCode = errorCodes.toString();
            String description = errorCodes.toDescription();
            ((MethodResult) holder.value).error(errorCode, description, null);
            return;
        }
        SettingsResult settingsResult = (SettingsResult) task.getResult();
        if (settingsResult != null) {
            LocationStates states = settingsResult.response.states;
            // True when either GPS or network is usable; null states give false rather than an
            // error.
            Boolean valueOf = Boolean.valueOf(states != null && (states.gpsUsable || states.networkUsable));
            ValueHolder successHolder = (ValueHolder) this.switch_message;
            ((MethodResult) successHolder.value).success(valueOf);
            return;
        }
        ValueHolder errorHolder = (ValueHolder) this.switch_message;
        ErrorCodes errorCodes2 = ErrorCodes.locationServicesDisabled;
        String errorCode2 = errorCodes2.toString();
        String description2 = errorCodes2.toDescription();
        ((MethodResult) errorHolder.value).error(errorCode2, description2, null);
    }

    @Override
    public final void reply(Object obj) {
        boolean z;
        // A null reply, or a JSON object without a readable boolean "handled", counts as not
        // handled; the flag goes to the Z_2 two levels down, as the target of the
        // CallbackDispatcher held here.
        if (obj != null) {
            try {
                z = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                e.toString();
                z = false;
            }
        } else {
            z = false;
        }
        ((Z_2) ((CallbackDispatcher) this.switch_message).switch_message).b(z);
    }

    /**
     * Every failure, whatever the exception, is reported as errorWhileAcquiringPosition, and the
     * exception itself goes no further.
     */
    @Override
    public final void onFailure(Exception exc) {
        ((PositionCallback) this.switch_message).onError(ErrorCodes.errorWhileAcquiringPosition);
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged and unwrapped; the
     * return type lets callers write throw rethrow(th) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
