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
        val inset = strokeWidth / 2 + 0.5f
        val box = RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        canvas.drawArc(box, angle, 270f, false, paint)
        if (running) {
            angle = (angle + 12f) % 360f
            invalidateSelf()
        }
    }

    override fun start() {
        running = true
        invalidateSelf()
    }

    override fun stop() {
        running = false
    }

    override fun isRunning() = running
    override fun getIntrinsicWidth() = 48
    override fun getIntrinsicHeight() = 48
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
