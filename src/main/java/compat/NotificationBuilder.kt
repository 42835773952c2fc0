/*
 * Collects notification fields and turns them into a Notification through
 * NotificationCompat.Builder on the given channel. Icon, sound, stream type and audio attributes
 * are read from the notification field, so callers must set them there before build(). The
 * remaining values are plain properties or go through the two chaining setters.
 */
package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

/** Notification builder whose fields are set directly; [notification] carries icon, sound and audio attributes. */
class NotificationBuilder(private val context: Context, var channelId: String) {
    /**
     * Used only as a carrier of icon, sound, stream type and audio attributes; build() returns a
     * different Notification object.
     */
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var color = 0
    var contentIntent: PendingIntent? = null
    var priority = 0
    private var largeIcon: Bitmap? = null
    private var autoCancel = false

    fun setLargeIcon(icon: Bitmap?) = apply { largeIcon = icon }
    fun setAutoCancel(cancel: Boolean) = apply { autoCancel = cancel }

    /**
     * Each call creates a fresh Notification from the current field values. Audio attributes are
     * copied onto it after the compat build, so they come from the notification field as it stands
     * at the time of the call.
     */
    fun build(): Notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(notification.icon).setContentTitle(contentTitle).setContentText(contentText)
        .setLargeIcon(largeIcon).setAutoCancel(autoCancel).setColor(color).setContentIntent(contentIntent)
        .setPriority(priority).setSound(notification.sound, notification.audioStreamType).build()
        .also { it.audioAttributes = notification.audioAttributes }

    companion object {
        private const val MAX_LENGTH = 5 * 1024

        /**
         * Cuts text longer than 5 * 1024 = 5120 characters down to its first 5120; null or shorter
         * text passes through unchanged. build() does not apply it.
         */
        fun limitCharSequenceLength(cs: CharSequence?): CharSequence? =
            if (cs != null && cs.length > MAX_LENGTH) cs.subSequence(0, MAX_LENGTH) else cs
    }
}
