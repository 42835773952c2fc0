package `in`.raltevik.payment.sdk.custom_views.circular_button

import android.graphics.RectF

private class CircularProgressAnimatedDrawableFBounds2(private val drawable: CircularProgressAnimatedDrawable) : () -> RectF {
    /**
     * Each side is inset by half the stroke plus half a pixel, so the stroke stays inside.
     * Example: bounds 0..100, stroke 10 gives 5.5..94.5.
     */
    override fun invoke(): RectF {
        val tempBounds = RectF()
        tempBounds.left = drawable.bounds.left +
                drawable.strokeWidth / 2 + 0.5f
        tempBounds.right =
            drawable.bounds.right -
                    drawable.strokeWidth / 2 - 0.5f
        tempBounds.top =
            drawable.bounds.top +
                    drawable.strokeWidth / 2 + 0.5f
        tempBounds.bottom =
            drawable.bounds.bottom -
                    drawable.strokeWidth / 2 - 0.5f
        return tempBounds
    }
}
