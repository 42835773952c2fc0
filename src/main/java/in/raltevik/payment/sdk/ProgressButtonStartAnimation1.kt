/*
 * Singleton no-op callback; calling it does nothing and returns Unit.
 */
package `in`.raltevik.payment.sdk

internal object ProgressButtonStartAnimation1 : () -> Unit { override fun invoke() {} }
