/*
 * Implements fragment strict-mode checks: a violation is logged, a policy is resolved for the
 * fragment, and the violation is handled only if the policy's flags enable detection and its
 * allow-list does not exempt it. Handling runs or posts a ViolationRunnable when PENALTY_DEATH is
 * set.
 */
package fragment.strictmode

import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.strictmode.FragmentReuseViolation
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import app.ViolationRunnable

object StrictModeHelper {
    val defaultPolicy: StrictModePolicy = StrictModePolicy.EMPTY

    /**
     * Walks the parent-fragment chain but returns defaultPolicy whatever fragment is given.
     */
    fun resolvePolicy(fragment: Fragment?): StrictModePolicy {
        var frag = fragment
        while (frag != null) {
            if (frag.isAdded) {
                frag.parentFragmentManager
            }
            frag = frag.parentFragment
        }
        return defaultPolicy
    }

    fun handlePolicyViolation(policy: StrictModePolicy, violation: Violation) {
        val fragment = violation.fragment
        val targetClassName: String = fragment::class.java.name

        policy.flags.contains(FragmentStrictMode.Flag.PENALTY_LOG)

        // Without PENALTY_DEATH nothing further happens here.
        if (policy.flags.contains(FragmentStrictMode.Flag.PENALTY_DEATH)) {
            val runnable: Runnable = ViolationRunnable(targetClassName, violation)
            // A fragment that is not added has no host handler, so the runnable runs at once.
            if (!fragment.isAdded) {
                runnable.run()
                return
            }
            val frag = fragment.parentFragmentManager.host
            val handler = frag.handler
            // Runs inline when already on the host handler's thread; otherwise posts it there.
            if (handler.looper == Looper.myLooper()) {
                runnable.run()
            } else {
                handler.post(runnable)
            }
            return
        }
    }

    fun logViolation(violation: Violation) {
        if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
            violation.fragment.javaClass
        }
    }

    fun detectFragmentReuse(fragment: Fragment, previousFragmentId: String) {
        val violation: Violation = FragmentReuseViolation(fragment, previousFragmentId)
        logViolation(violation)
        val policy = resolvePolicy(fragment)
        // With the default EMPTY policy this flag is absent, so reuse detection stops after
        // logging.
        if (policy.flags.contains(FragmentStrictMode.Flag.DETECT_FRAGMENT_REUSE)) {
            if (isPolicyViolation(policy, fragment.javaClass, FragmentReuseViolation::class.java)) {
                handlePolicyViolation(policy, violation)
            }
        }
    }

    fun isPolicyViolation(
        policy: StrictModePolicy,
        fragmentClass: Class<out Fragment>,
        violationClass: Class<out Violation>
    ): Boolean {
        // A fragment class with no allow-list entry always counts as a violation.
        val allowedViolations = policy.listener[fragmentClass.name]
            ?: return true
        // A listed superclass exempts its subclasses, except Violation itself, which cannot be
        // used as a blanket exemption this way.
        if (violationClass.superclass != Violation::class.java
            && allowedViolations.contains(violationClass.superclass)
        ) {
            return false
        }
        return !allowedViolations.contains(violationClass)
    }
}
