/*
 * Runs one of sixteen numbered jobs or a default job, chosen by kind, reading owner and arg as the
 * types that kind expects. Several jobs serve a FrameProcessor camera pipeline: one attaches an
 * OutputSurface to the renderer's surface map, and another builds a SurfaceTexture-backed Surface
 * for an input request. Other jobs deliver values to callbacks or fail an unfinished ListFuture
 * with a timeout. The rest enqueue work on a looper executor, schedule a profile save on the main
 * looper, post a JavaScript channel message over a Flutter channel, set a TextView's text, or pass
 * a result to a nested ResultHandler.
 */
package app.callbacks

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.actions.ActionCallback
import app.actions.ActionHandler
import app.channels.Messenger
import app.channels.ResultHandler
import app.futures.ListFuture
import app.imaging.ImageReaderWrapper
import app.messaging.MessageChannel
import androidx.camera.core.Q_2
import androidx.camera.core.T_2
import androidx.camera.core.V_2
import androidx.camera.core.d0_2
import androidx.camera.core.impl.D_2
import androidx.core.util.Consumer
import io.flutter.plugins.webviewflutter.w_2
import garteto.RotatingTextTask
import java.util.Random
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/** Runnable that performs one of several small tasks, selected by [kind]. */
class TaskRunnable private constructor(
    @JvmField val kind: Int,
    @JvmField val arg: Any?,
    @JvmField val owner: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            // Kind 0 installs the executor and listener on the OutputSurface under its lock, and
            // reads closeRequested in the same block so the read cannot interleave with the
            // install.
            0 -> {
                val owner = owner as FrameProcessor
                val taskCompleter = arg as OutputSurface
                val attached = owner.executor
                val future = ActionCallback(owner, 1, taskCompleter)
                val attemptedSetting: Boolean
                synchronized(taskCompleter.lock) {
                    taskCompleter.eventExecutor = attached
                    taskCompleter.eventListener = future
                    attemptedSetting = taskCompleter.closeRequested
                }
                // If a close was already requested, requestClose runs now, after the listener is
                // in place and outside the lock.
                if (attemptedSetting) {
                    taskCompleter.requestClose()
                }

                val tag = taskCompleter.surface

                val flashResource = owner.renderer

                flashResource.checkState(true)
                flashResource.checkThread()

                val fragTags = flashResource.surfaceMap

                // A surface seen for the first time maps to GlRenderer.NO_SURFACE. An existing
                // entry is kept, so registering the same surface twice does not reset it.
                if (!fragTags.containsKey(tag)) {
                    fragTags[tag] = GlRenderer.NO_SURFACE
                }

                // Records in FrameProcessor which surface belongs to this OutputSurface.
                owner.outputSurfaces[taskCompleter] = tag
            }

            1 -> {
                val owner = owner as FrameProcessor
                val cameraPreviewRequest = arg as d0_2
                // The count rises before the texture is built, so it has already grown if any
                // later step throws.
                owner.inputSurfaceCount++

                val flashResource = owner.renderer

                flashResource.checkState(true)
                flashResource.checkThread()

                // The SurfaceTexture feeds the renderer's texture, and its buffer size comes from
                // the request's b; for example, a 1280x720 size gives a 1280x720 buffer.
                val surfaceTexture = SurfaceTexture(flashResource.textureName)
                val size = cameraPreviewRequest.b
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val cameraCloseCallback = SurfaceResultCallback(owner, surfaceTexture, surface)
                cameraPreviewRequest.a(surface, owner.executor, cameraCloseCallback)
                // Frame-available callbacks go to owner on the thread of owner.handler; this
                // listener is set only after the surface has been handed to the request.
                surfaceTexture.setOnFrameAvailableListener(owner, owner.handler)
            }

            2 -> {
                val taskCompleter = arg as OutputSurface
                @Suppress("UNCHECKED_CAST")
                val consumer = owner as AtomicReference<Consumer<androidx.camera.core.h_2>>
                val result = androidx.camera.core.h_2(taskCompleter)
                // The reference is read at run time, so whichever consumer is current when this
                // runs receives the wrapped surface.
                consumer.get().accept(result)
            }
            3 -> {
                val callback = owner as kotlin.io.path.d_2
                val typeface = arg as Typeface
                callback.c(typeface)
            }
            4 -> {
                val imageReaderWrapper = owner as ImageReaderWrapper
                val callback = arg as D_2
                callback.a(imageReaderWrapper)
            }

            5 -> {
                val callback = owner as V_2
                callback.a()
                // Owner is required, but arg may be null, in which case only owner's a() runs.
                val request = arg as V_2?
                request?.a()
            }

            6 -> {
                val imageReaderWrapper = owner as Q_2
                val callback = arg as D_2
                callback.a(imageReaderWrapper)
            }
            7 -> {
                val imageReaderWrapper = owner as T_2
                val callback = arg as d0_2
                imageReaderWrapper.b(callback)
            }

            8 -> {
                val future = owner as ListFuture<*>
                // This acts only on a future that has not finished: the completer gets the
                // TimeoutException through b, then the future is cancelled with interruption
                // allowed.
                if (!future.isDone) {
                    val timeoutException = TimeoutException("Cannot complete surfaceList within 5000")
                    val completer = arg as androidx.concurrent.futures.h_2<*>
                    completer.b(timeoutException)
                    future.cancel(true)
                }
            }


            9 -> {
                val looperExecutor = owner as androidx.lifecycle.i_2
                val command = arg as Runnable
                // When the queue d refuses the command, offer returns false and an
                // IllegalStateException is thrown; otherwise a() runs after the command is queued.
                if (!looperExecutor.d.offer(command)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                } else {
                    looperExecutor.a()
                }
            }



            10 -> {
                val resumeProfileInstallRunnable = arg as Context

                // From API 28 the handler comes from i_2.a on the main looper; older versions use
                // a plain Handler on the main looper.
                val handler =
                    if (Build.VERSION.SDK_INT >= 28) androidx.profileinstaller.i_2.a(Looper.getMainLooper())
                    else Handler(Looper.getMainLooper())
                // Random extra delay of up to one second on top of the base five seconds.
                val delay =
                    Random().nextInt(Math.max(1000, 1)).toLong()
                val saveProfilesRunnable = androidx.profileinstaller.f_2(resumeProfileInstallRunnable, 0)
                // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999 and the post fires 5000 to
                // 5999 ms later; for example, a draw of 420 gives 5420 ms.
                handler.postDelayed(
                    saveProfilesRunnable,
                    5000L + delay,
                )
            }

            11 -> {
                val layoutStateChangeCallback = owner as androidx.window.layout.adapter.sidecar.g
                val consumer = arg as androidx.window.layout.i_2
                layoutStateChangeCallback.c.accept(consumer)
            }
            12 -> {
                val runnable = arg as Runnable
                val release = owner as com.google.mlkit.common.sdkinternal.o_2
                // The finally block makes release.a() run whether or not the runnable throws; any
                // exception still propagates after it.
                try {
                    runnable.run()
                } finally {
                    release.a()
                }
            }
            13 -> {
                val authenticationRequest = owner as io.flutter.plugins.localauth.b_2
                val callback = arg as io.flutter.embedding.engine.systemchannels.k_2
                val v = authenticationRequest.v
                callback.e0(
                    v
                )
            }

            14 -> {
                // The message payload is the owner object plus the string from arg. It is encoded
                // with the registrar's codec on the named pigeon channel, and the response goes to
                // ActionHandler(24, reply).
                val reply = io.flutter.plugins.webviewflutter.n_2(0)
                val owner = owner as w_2
                val flutterApi = owner.b
                val arg1 = arg as String
                val pigeonRegistrar = flutterApi.a
                val wrapped = pigeonRegistrar.codec()

                val channelName =
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage"
                MessageChannel(
                    pigeonRegistrar.binaryMessenger as Messenger,
                    channelName,
                    wrapped,
                    null
                ).send(
                    listOf(owner, arg1),
                    ActionHandler(24, reply)
                )
            }

            // A null arg leaves the TextView showing empty text.
            15 -> {
                (owner as RotatingTextTask).textView.text = arg as String?
            }
            else -> {
                ((owner as ResultHandler).delegate as ResultHandler).success(
                    arg
                )
            }
        }
    }


    /**
     * Shortcut for kind 2: arg is the OutputSurface and owner is the reference holding the
     * consumer.
     */
    constructor(arg: OutputSurface, owner: AtomicReference<*>) : this(2, arg, owner)

    /**
     * The parameter order here is owner, kind, arg, which differs from the primary constructor's
     * kind, arg, owner.
     */
    constructor(owner: Any?, kind: Int, arg: Any?) : this(kind, arg, owner)

}
