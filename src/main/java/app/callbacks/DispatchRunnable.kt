/*
 * Runs one of ten small jobs chosen by kind, reading owner, first and second as the types that
 * kind expects; a mismatched type fails with ClassCastException at the cast. The jobs include
 * running one of two runnables depending on FrameProcessor.ready, and initializing a
 * FrameProcessor renderer with the outcome passed to a completer. Others hand an entry to an
 * EntryProcessor, end a view transition, connect an emoji font loader to a thread pool, forward
 * key events, and pass WebView requests with a reply object to a Flutter-side API.
 */
package app.callbacks

import android.hardware.camera2.CameraCaptureSession
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.core.u_2
import androidx.fragment.app.g0
import app.emoji.EmojiLoaderTask
import app.emojifont.FontLoader
import app.emojifont.LoadCallback
import app.entries.EntryProcessor
import com.google.android.gms.internal.mlkit_vision_barcode.O5
import com.google.android.gms.internal.mlkit_vision_barcode.P5
import io.flutter.embedding.android.B_2
import io.flutter.embedding.android.E_2
import io.flutter.plugins.webviewflutter.T_2
import io.flutter.plugins.webviewflutter.V_2
import java.util.concurrent.ThreadPoolExecutor

/** Runnable that performs one of several small tasks, selected by [kind]. */
class DispatchRunnable(
    @JvmField val owner: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val executor = owner as FrameProcessor
                val runnable = first as Runnable
                val throwError = second as Runnable
                // Exactly one of the two runnables runs, chosen by the value of ready at the
                // moment run() executes.
                if (executor.ready) {
                    runnable.run()
                } else {
                    throwError.run()
                }
            }

            1 -> {
                val request = first as u_2
                @Suppress("UNCHECKED_CAST")
                val completer = second as androidx.concurrent.futures.h_2<Any?>
                val imageCaptureExtender = owner as FrameProcessor
                // Only RuntimeException is caught and passed to the completer through b; a(null)
                // is reached only when initialize returns normally, and other throwables leave
                // run() uncaught.
                try {
                    imageCaptureExtender.renderer.initialize(request)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.b(e)
                }
            }
            2 -> {
                val inst = owner as EntryProcessor
                val tile = first as EntryOwner
                val attack = second as Map.Entry<*, *>
                inst.processEntry(tile, attack)
            }

            3 -> {
                val captureSession = first as CameraCaptureSession
                val listener = second as Surface
                val recoveredCaptureSession = owner as androidx.camera.camera2.internal.compat.l_2
                androidx.camera.camera2.internal.compat.b_2.a(recoveredCaptureSession.a, captureSession, listener)
            }

            4 -> {
                // Builds a kind-8 TaskRunnable with first as its owner and second as its arg. When
                // the executor runs it, a ListFuture in first that is still unfinished is failed
                // with a timeout and cancelled.
                val runnable = TaskRunnable(first, 8, second)
                (owner as androidx.camera.core.impl.utils.executor.j_2).execute(runnable)
            }
            5 -> {
                val finalContainer = owner as ViewGroup
                val v = first as View
                val operation = second as androidx.fragment.app.f_2
                finalContainer.endViewTransition(v)
                (operation.c.a as g0).c(operation)
            }
            6 -> {
                val base = owner as EmojiLoaderTask
                val rebootEmojiCompat = first as P5
                val runnable = second as ThreadPoolExecutor

                try {
                    // A null result from O5.a becomes a RuntimeException, so it takes the same
                    // catch path as any other failure.
                    val rebootTool = O5.a(base.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val createExecutor = rebootTool.loader as FontLoader

                    // The pool is stored on the loader under the loader's own lock before load()
                    // is called.
                    synchronized(createExecutor.lock) { createExecutor.executor = runnable }

                    rebootTool.loader.load(LoadCallback(rebootEmojiCompat, runnable))
                } catch (t: Throwable) {
                    rebootEmojiCompat.a(t)
                    runnable.shutdown()
                }
            }

            7 -> {
                val keyEventDispatcher = owner as B_2
                val event = first as E_2
                val keyEvent = second as KeyEvent
                keyEventDispatcher.c(
                    false,
                    event.b,
                    event.a,
                    keyEvent.eventTime
                )
            }

            8 -> {
                // Kind 8 and the default kind differ only in the owner type (T_2 or V_2) and the
                // number given to n_2 (2 or 3). Both pass the owner, the nullable WebView and
                // request, and the reply object on to a.g.
                val reply = io.flutter.plugins.webviewflutter.n_2(2)
                val owner = owner as T_2
                val webView = first as WebView?
                val request = second as WebResourceRequest?
                owner.a.g(owner, webView, request, reply)
            }

            else -> {
                val reply = io.flutter.plugins.webviewflutter.n_2(3)
                val api = owner as V_2
                val webView = first as WebView?
                val request = second as WebResourceRequest?
                api.a.g(api, webView, request, reply)
            }
        }
    }
}
