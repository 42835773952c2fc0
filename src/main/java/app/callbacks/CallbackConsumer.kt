/*
 * Routes one received value to a listener whose role depends on kind. Kind 0 passes it unchanged
 * to a stored Consumer, and kind 1 hands a FontResult to a FontResultDispatcher. Any other kind
 * treats listener as a String key: it takes and removes the matching list of pending consumers
 * from FontRequests under its lock, then calls each one with the result.
 */
package app.callbacks

import androidx.core.util.Consumer
import app.fonts.FontRequests
import app.fonts.FontResult
import app.imaging.FontResultDispatcher
import java.util.ArrayList

/** Consumer that forwards a received value in one of several ways, selected by [kind]. */
class CallbackConsumer(
    @JvmField val kind: Int,
    @JvmField var listener: Any?,
) : Consumer<Any?> {

    override fun accept(t: Any?) {
        when (kind) {
            // Kind 0 expects listener to hold a Consumer, and forwards the value as is, null
            // included.
            0 -> {
                kotlin.jvm.internal.h_2.c("Listener is not set.", listener)
                @Suppress("UNCHECKED_CAST")
                val listener = listener as Consumer<Any?>
                listener.accept(t)
            }

            1 -> {
                // -3 stands for a failed font load.
                val result = t as FontResult? ?: FontResult(-3)
                // Because of the fallback above, the dispatcher is never handed a null result.
                val listener = listener as FontResultDispatcher
                listener.deliverResult(result)
            }

            else -> {
                val result = t as FontResult?
                val threadKey = listener as String?

                val callbacks: ArrayList<Consumer<Any?>>?
                synchronized(FontRequests.LOCK) {
                    // The lookup and the removal share one locked block, so a key's list goes to a
                    // single caller; a later call for the same key finds null and returns without
                    // doing anything.
                    @Suppress("UNCHECKED_CAST")
                    callbacks = FontRequests.pendingReplies.get(threadKey) as ArrayList<Consumer<Any?>>?
                    if (callbacks == null) {
                        return
                    }
                    FontRequests.pendingReplies.remove(threadKey)
                }

                // The callbacks run after the synchronized block ends, so FontRequests.LOCK is not
                // held while listener code executes.
                var i = 0
                while (i < callbacks!!.size) {
                    callbacks[i].accept(result)
                    i++
                }
            }
        }
    }


    /**
     * The no-argument form gives kind 0 with no listener; listener is a var, so it can be set
     * afterwards.
     */
    constructor() : this(0, null)
}
