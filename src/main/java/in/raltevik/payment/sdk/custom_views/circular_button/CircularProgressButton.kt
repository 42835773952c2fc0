/*
 * Swaps a button's label for a spinning ring while work runs and restores the label afterwards,
 * with clicks disabled in between.
 */
package `in`.raltevik.payment.sdk.custom_views.circular_button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that turns into a spinning ring while its work runs (startAnimation) and back (revertAnimation). */
class CircularProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {
    private val progress = CircularProgressAnimatedDrawable(6f, Color.WHITE)
    private var savedText: CharSequence? = null
    var isLoading = false
        private set

    fun startAnimation() {
        // The guard keeps a second start from saving the empty text over the real label.
        if (isLoading) return
        isLoading = true
        savedText = text
        text = ""
        isEnabled = false
        setCompoundDrawablesWithIntrinsicBounds(null, progress, null, null)
        progress.start()
    }

    fun revertAnimation() {
        if (!isLoading) return
        isLoading = false
        progress.stop()
        // Clears all four compound drawables, including any set outside this class.
        setCompoundDrawables(null, null, null, null)
        text = savedText
        isEnabled = true
    }
}
