/*
 * Draws a 270-degree stroked arc that rotates while running. Each draw advances the start angle
 * and asks for another draw, so the spin goes on frame by frame until stop clears the flag. The
 * arc is inset from the bounds so the stroke is not clipped.
 */
package `in`.raltevik.payment.sdk.custom_views.circular_button

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

/** A rotating three-quarter ring drawn with the given stroke width. */
class CircularProgressAnimatedDrawable(val strokeWidth: Float, color: Int) : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.STROKE
        it.strokeWidth = strokeWidth
        it.color = color
    }
    private var running = false
    private var angle = 0f

    override fun draw(canvas: Canvas) {
        canvas.drawArc(fBounds(this), angle, 270f, false, paint)
        if (running) {
            // Advances 12 degrees per frame and wraps around, so 348 becomes 0. invalidateSelf
            // schedules the next draw, which keeps the loop going.
            angle = (angle + 12f) % 360f
            invalidateSelf()
        }
    }

    override fun start() {
        running = true
        // Forces a first draw so the self-invalidating loop starts even if nothing else redraws.
        invalidateSelf()
    }

    override fun stop() {
        // The next draw still paints the arc but no longer invalidates, so the ring stays still at
        // its last angle.
        running = false
    }

    override fun isRunning() = running
    /**
     * These 48-pixel sizes set the ring's bounds when a button places it with intrinsic bounds.
     */
    override fun getIntrinsicWidth() = 48
    override fun getIntrinsicHeight() = 48
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * The arc leaves most pixels transparent, so the drawable reports itself as translucent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        /**
         * Each side is inset by half the stroke plus half a pixel, so the stroke stays inside.
         * Example: bounds 0..100, stroke 10 gives 5.5..94.5.
         */
        fun fBounds(drawable: CircularProgressAnimatedDrawable): RectF {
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
}
