package app.callbacks

import garteto.RotatingTextTask

/** Runnable that performs one of several small tasks, selected by [kind]. */
class TaskRunnable private constructor(
    @JvmField val kind: Int,
    @JvmField val arg: Any?,
    @JvmField val owner: Any?,
) : Runnable {

    /**
     * Each kind casts owner and arg to fixed types, so a pair built for a different kind fails
     * with ClassCastException.
     */
    override fun run() {
        when (kind) {
            // A null string is handed to the TextView unchanged.
            15 -> {
                (owner as RotatingTextTask).textView.text = arg as String?
            }
        }
    }


    /**
     * Parameters here are in the order owner, kind, arg, while the primary constructor takes kind,
     * arg, owner.
     */
    constructor(owner: Any?, kind: Int, arg: Any?) : this(kind, arg, owner)

}
