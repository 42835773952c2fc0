/*
 * Serves several roles with the same three fields. As an ImageReaderProxy it wraps an ImageReader,
 * guarding each reader call with lock, and isIdle tracks whether an image listener is set. It also
 * clears a ListenerRegistration to remove location updates, queues TaskCallbacks in an ArrayDeque
 * kept in lock and drains them, and widens a bounds array with transformed points. Static helpers
 * pick a dynamic-range candidate and narrow constraint sets. What the fields hold decides the
 * role, and each method's casts assume the matching one.
 */
package app.imaging;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.u_2;

import camera.TokenRepository;

import remote.BinderCallback;
import remote.ListenerHandle;
import remote.ListenerRegistration;

import com.google.android.gms.internal.mlkit_vision_barcode.u4;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import location.LocationApi;

import ranges.RangeProfiles;

import app.location.EventSinkListener;
import tasks.PendingTask;
import tasks.TaskCallback;

public final class ImageReaderWrapper implements ImageReaderProxy, BinderCallback {
    /**
     * Holds a monitor object, a queue of task callbacks or a bounds array, depending on the role.
     */
    public Object lock;
    /**
     * Holds an ImageReader, a ListenerRegistration, the monitor for the callback queue or a matrix
     * array, depending on the role.
     */
    public Object reader;
    /**
     * False while an image listener is set; marks a drain in progress in notifyListeners; in
     * expandBounds false turns on the perspective divide.
     */
    public boolean isIdle;

    /**
     * Leaves lock and reader null and isIdle false; addListener creates the queue lazily on first
     * use.
     */
    public ImageReaderWrapper() {
    }

    /**
     * isIdle starts true because no image listener has been registered yet.
     */
    public ImageReaderWrapper(ImageReader imageReader) {
        lock = new Object();
        isIdle = true;
        reader = imageReader;
    }

    /**
     * After checking that other.b() holds, 0 in range.a or range.b matches any value, and 2 in
     * range.a matches anything but 1; for example (2, 0) against (3, 10) is compatible, while (3,
     * 10) against (4, 10) is not.
     */
    public static boolean isDynamicRangeCompatible(u_2 range, u_2 other) {
        androidx.core.util.d_2.f("Fully specified range is not actually fully specified.", other.b());
        int encoding = range.a;
        if (encoding == 2 && other.a == 1) {
            return false;
        }
        if (encoding == 2 || encoding == 0 || encoding == other.a) {
            return range.b == 0 || range.b == other.b;
        }
        return false;
    }

    public static boolean isDynamicRangeSupported(u_2 range, u_2 candidate, HashSet supported) {
        // A candidate missing from the supported set is logged and rejected before compatibility
        // is checked.
        if (!supported.contains(candidate)) {
            range.toString();
            candidate.toString();
            u4.b("DynamicRangeResolver");
            return false;
        }
        return isDynamicRangeCompatible(range, candidate);
    }

    @Override
    public final void setOnImageAvailableListener(ImageReaderProxy.OnImageAvailableListener listener,
            Executor executor) {
        // The platform listener wraps this proxy, the executor and the listener, and is posted to
        // the handler from e_2.a().
        synchronized (lock) {
            isIdle = false;
            androidx.camera.core.b_2 imageListener = new androidx.camera.core.b_2(this, executor, listener);
            ((ImageReader) reader).setOnImageAvailableListener(imageListener,
                    androidx.camera.core.impl.utils.e_2.a());
        }
    }

    // Detaches the registered listener and asks the location API to drop it.
    @Override
    public final void execute(Object request, Object callback) {
        com.google.android.gms.internal.location.h_2 client = (com.google.android.gms.internal.location.h_2) request;
        EventSinkListener resultListener = (EventSinkListener) callback;
        ListenerHandle handle;
        boolean idle;
        // Key and flag are read and the registration cleared under one lock, so a second call sees
        // a null key instead of removing twice.
        synchronized (this) {
            handle = (ListenerHandle) ((ListenerRegistration) this.reader).key;
            idle = this.isIdle;
            ListenerRegistration registration = (ListenerRegistration) this.reader;
            registration.listener = null;
            registration.key = null;
        }

        // With no key, nothing is registered any more, so the listener gets false and the location
        // API is not called.
        if (handle == null) {
            resultListener.setResult(Boolean.FALSE);
            return;
        }

        LocationApi.INSTANCE.removeUpdates(client, handle, idle, resultListener);
    }

    public final void addListener(TaskCallback listener) {
        // Locks reader, the same monitor notifyListeners uses, so queueing cannot race with a
        // drain.
        synchronized (this.reader) {
            if (this.lock == null) {
                this.lock = new ArrayDeque();
            }

            ((ArrayDeque) this.lock).add(listener);
        }
    }

    @Override
    public final ImageProxy acquireLatestImage() {
        synchronized (this.lock) {
            Image image;
            try {
                image = ((ImageReader) this.reader).acquireLatestImage();
            } catch (RuntimeException e) {
                // Only this one RuntimeException message is read as "no image" and gives null; any
                // other is rethrown.
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
                image = null;
            }
            if (image != null) {
                return new androidx.camera.core.a_2(image);
            }
        }

        return null;
    }

    // Transforms (x, y) by the matrix held in reader and widens the bounds held in lock.
    public final void expandBounds(double x, double y) {
        double[] matrix = (double[]) this.reader;
        // Scale stays 1 while isIdle is true; otherwise the point is divided by m[3]x + m[7]y +
        // m[15], and indices 12 and 13 add the offsets. With an identity matrix, m[12] = 5 and
        // m[13] = -1, the point (2, 3) maps to (7, 2).
        double scale = 1.0;
        if (!this.isIdle) {
            double term = matrix[3] * x;
            scale = 1.0 / (matrix[7] * y + term + matrix[15]);
        }
        double term1 = matrix[0] * x;
        double weightedX = (matrix[4] * y + term1 + matrix[12]) * scale;

        double term1b = matrix[1] * x;
        double weightedY = (matrix[5] * y + term1b + matrix[13]) * scale;

        // bounds holds min X, max X, min Y and max Y at indices 0 to 3.
        double[] bounds = (double[]) this.lock;
        if (weightedX < bounds[0]) {
            bounds[0] = weightedX;
        } else if (weightedX > bounds[1]) {
            bounds[1] = weightedX;
        }

        if (weightedY < bounds[2]) {
            bounds[2] = weightedY;
        } else if (weightedY > bounds[3]) {
            bounds[3] = weightedY;
        }
    }

    /**
     * Every ImageReader accessor locks on lock, so it cannot interleave with close or listener
     * changes.
     */
    @Override
    public final int getHeight() {
        synchronized (this.lock) {
            return ((ImageReader) this.reader).getHeight();
        }
    }

    @Override
    public final Surface getSurface() {
        synchronized (this.lock) {
            return ((ImageReader) this.reader).getSurface();
        }
    }

    @Override
    public final int getWidth() {
        synchronized (this.lock) {
            return ((ImageReader) this.reader).getWidth();
        }
    }

    /**
     * Synchronized on this, the same monitor execute uses when clearing the registration.
     */
    public final synchronized ListenerRegistration getOutputConfig() {
        return (ListenerRegistration) this.reader;
    }

    public final void notifyListeners(PendingTask result) {
        synchronized (this.reader) {
            // A call made during a drain, or before any listener was queued, returns at once; the
            // running drain picks up listeners added in the meantime.
            if (this.lock != null && !this.isIdle) {
                this.isIdle = true;
            } else {
                return;
            }
        }

        while (true) {
            TaskCallback listener;
            synchronized (this.reader) {
                listener = (TaskCallback) ((ArrayDeque) this.lock).poll();
                if (listener == null) {
                    this.isIdle = false;
                    return;
                }
            }

            // Callbacks run outside the lock, so other threads can queue listeners while they run;
            // the flag resets only once the queue is seen empty.
            listener.onTaskComplete(result);
        }
    }

    @Override
    public final int getImageFormat() {
        synchronized (this.lock) {
            return ((ImageReader) this.reader).getImageFormat();
        }
    }

    @Override
    public final void clearOnImageAvailableListener() {
        synchronized (this.lock) {
            // Passing a null listener and handler detaches the platform listener.
            this.isIdle = true;
            ((ImageReader) this.reader).setOnImageAvailableListener((ImageReader.OnImageAvailableListener) null, (Handler) null);
        }
    }

    @Override
    public void close() {
        synchronized (this.lock) {
            ((ImageReader) this.reader).close();
        }
    }

    @Override
    public final int getMaxImages() {
        synchronized (this.lock) {
            return ((ImageReader) this.reader).getMaxImages();
        }
    }

    @Override
    public final ImageProxy acquireNextImage() {
        // The uninitialized-context message gives null here too, the same as in
        // acquireLatestImage.
        synchronized (this.lock) {
            ImageProxy proxy;
            ImageReader imageReader = (ImageReader) this.reader;
            Image image = null;
            try {
                image = imageReader.acquireNextImage();
            } catch (RuntimeException e) {
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
            }
            if (image != null) {
                proxy = new androidx.camera.core.a_2(image);
            } else {
                proxy = null;
            }
            return proxy;
        }
    }

    /**
     * A range with a == 1 resolves to null; otherwise candidates are tried in insertion order,
     * those with a == 1 are skipped, and the first one that is supported and compatible wins.
     */
    public static u_2 resolveDynamicRange(u_2 range, LinkedHashSet candidates, HashSet supported) {
        if (range.a == 1) {
            return null;
        }

        for (Object o : candidates) {
            u_2 candidate = (u_2) o;

            androidx.core.util.d_2.e("Fully specified DynamicRange cannot be null.", candidate);
            androidx.core.util.d_2.f("Fully specified DynamicRange must have fully defined encoding.", candidate.b());
            if (candidate.a == 1) {
                continue;
            }

            if (ImageReaderWrapper.isDynamicRangeSupported(range, candidate, supported)) {
                return candidate;
            }
        }
        return null;
    }

    public static void applyConstraints(HashSet constraints, u_2 range, TokenRepository repository) {
        // Needs non-empty constraints; an empty profile set for the range leaves them untouched,
        // otherwise they are intersected in place.
        androidx.core.util.d_2.f("Cannot update already-empty constraints.", !constraints.isEmpty());

        RangeProfiles manager = (RangeProfiles) repository.profiles;
        Set supported = manager.constraintsFor(range);

        if (supported.isEmpty()) {
            return;
        }
        HashSet snapshot = new HashSet(constraints);
        constraints.retainAll(supported);

        // For example, {A, B} with supported {B, C} becomes {B}, while supported {C} throws; the
        // message lists the snapshot taken before retainAll.
        if (constraints.isEmpty()) {
            String formattedSupported = TextUtils.join("\n  ", supported);
            String formattedSnapshot = TextUtils.join("\n  ", snapshot);
            throw new IllegalArgumentException(
                    "Constraints of dynamic range cannot be combined with existing constraints.\n"
                            + "Dynamic range:\n  "
                            + range
                            + "\nConstraints:\n  "
                            + formattedSupported
                            + "\nExisting constraints:\n  "
                            + formattedSnapshot);
        }
    }
}
