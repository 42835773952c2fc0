/*
 * Holds the strict-mode flag set and a per-fragment-class-name allow-list of violation classes;
 * EMPTY has neither flags nor entries.
 */
package fragment.strictmode

import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation

class StrictModePolicy(
    val flags: Set<FragmentStrictMode.Flag>,
    listener: Map<String, Set<Class<out Violation>>>
) {
    val listener: MutableMap<String, Set<Class<out Violation>>>

    init {
        // Copies into a new LinkedHashMap, so later changes to the caller's map do not reach this
        // policy.
        this.listener = LinkedHashMap(listener)
    }

    companion object {
        val EMPTY: StrictModePolicy = StrictModePolicy(
            flags = emptySet(),
            listener = emptyMap()
        )
    }
}
