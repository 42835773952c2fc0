/*
 * Receives push messages, shows those that carry a notification payload as system notifications,
 * and stores each new messaging token in encrypted preferences. onMessageReceived copies the
 * bundle's string entries into a data map and hands the title, body and map to showNotification.
 * showNotification registers the channel, builds a PendingIntent that opens SplashActivity with
 * the queryParameter extra, and posts the notification. The count field serves as both the
 * notification id and the PendingIntent request code, and it is incremented after each post.
 */
package com.bravalia.Sec2Pay.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import androidx.core.graphics.toColorInt
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKey.KeyScheme

import androidx.collection.ArrayMap as CompactMap
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bravalia.Sec2Pay.R
import com.bravalia.Sec2Pay.startup.SplashActivity
import compat.AudioAttributesHelper
import compat.NotificationBuilder
import preferences.PREFS_FILE

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Starts at 0 in each service instance, so the first notification uses id 0 and the next uses
     * 1.
     */
    private var count = 0
    private fun showNotification(title: String, body: String, data: Map<String, String>) {
        val intent = Intent(applicationContext, SplashActivity::class.java)
        // If SplashActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // When the key is absent this is null, and a null extra is stored.
        val queryParameter = data["queryParameter"]
        intent.putExtra("queryParameter", queryParameter)

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and queryParameter.
        val pendingIntent = PendingIntent.getActivity(
            this, count, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        //Setting up Notification channels for android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH allows sound and heads-up display; creating a channel whose id
            // already exists leaves its importance unchanged.
            val mChannel = NotificationChannel(channel_notification, "Alert Notification", NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = body
            mChannel.enableLights(true)
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)

            // Custom vibration pattern
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            mNotificationManager.createNotificationChannel(mChannel)
        }
        val mBuilder =
            NotificationBuilder(
                this, MyFirebaseMessagingService.Companion.channel_notification
            )
        // Icon, sound and audio attributes are set directly on this object rather than through
        // builder setters.
        val notification = mBuilder.notification

        // Title and body go through the same length limit before they are shown.
        mBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(title)
        mBuilder.contentText = NotificationBuilder.limitCharSequenceLength(body)
        notification.icon = R.drawable.notification_icon
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_icon))
        mBuilder.setAutoCancel(true)

        notification.sound = defaultSoundUri
        notification.audioStreamType = Notification.STREAM_DEFAULT
        // Tags the sound as sonification content used for notifications.
        val audioAttributes = AudioAttributesHelper.setUsage(
            AudioAttributesHelper.setContentType(
                AudioAttributesHelper.newBuilder(),
                AudioAttributes.CONTENT_TYPE_SONIFICATION
            ),
            AudioAttributes.USAGE_NOTIFICATION
        )
        notification.audioAttributes = AudioAttributesHelper.build(audioAttributes)

        // A six-digit hex string parses as opaque, so this is 0xFFFFD600.
        mBuilder.color = "#FFD600".toColorInt()
        mBuilder.contentIntent = pendingIntent
        mBuilder.channelId = MyFirebaseMessagingService.Companion.channel_notification

        mBuilder.priority = -1
        // Posting with an id already in use replaces that notification, so the count increment
        // below keeps each message separate.
        mNotificationManager.notify(count, mBuilder.build())
        count++
    }

    /**
     * Data-only messages have no notification object and are not shown.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The notification object is parsed lazily from the message bundle
        val notification = remoteMessage.notification
        val bundle = remoteMessage.toIntent().extras!!
        if (notification != null) {
            val title = notification.title
            val body = notification.body

            // The data map is built from the message bundle; non-string values and the
            // messaging system's own keys are dropped.
            val data = CompactMap<String, String>()
            // For example, a bundle holding google.message_id, from and queryParameter=x yields a
            // map of only queryParameter=x.
            for (key in bundle.keySet()) {
                val value = bundle[key]

                if (value is String) {
                    // These keys belong to the messaging system itself, not to the sender's
                    // payload.
                    if (key.startsWith("google.") || key.startsWith("gcm.") || key == "from" || key == "message_type" || key == "collapse_key") {
                        continue
                    }
                    data.put(key, value)
                }
            }

            // A missing title or body is shown empty.
            showNotification(title ?: "", body ?: "", data)
        }
    }

    override fun onNewToken(token: String) {
        val context = baseContext
        val masterKeySpec = MasterKey.Builder(context)
        // The master key is generated or loaded from the Android Keystore.
        masterKeySpec.setKeyScheme(KeyScheme.AES256_GCM)
        val masterKeyAlias = masterKeySpec.build()

        // Key names use deterministic AES256_SIV so the same name always finds its entry, and
        // values use AES256_GCM.
        val editor = EncryptedSharedPreferences.create(
            context,
            PREFS_FILE,
            masterKeyAlias,
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        ).edit()
        editor.putString("fcmToken", token)
        // apply writes in the background rather than blocking this callback.
        editor.apply()
    }

    companion object {
        /**
         * The same id is used when creating the channel, when constructing the builder and when
         * setting channelId, so changing it in one place alone would split them.
         */
        private const val channel_notification: String = "alert_notification"
    }
}
