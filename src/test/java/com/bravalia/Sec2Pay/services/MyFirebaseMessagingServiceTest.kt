/*
 * Feeds RemoteMessage bundles to MyFirebaseMessagingService under Robolectric and reads the posted
 * notifications from the shadow NotificationManager. A message becomes a notification on the
 * alert_notification channel, and tapping it opens SplashActivity with the message's
 * queryParameter. Separate messages keep separate pending intents, and onNewToken stores the token
 * in the preferences under fcmToken.
 */
package com.bravalia.Sec2Pay.services

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.bravalia.Sec2Pay.startup.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Built per test instance, so the service's onCreate has run before any message is handled.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** A push message as the platform hands it over: the notification and data keys in one bundle. */
    private fun message(title: String?, query: String = "?txn=77") = RemoteMessage(Bundle().apply {
        // gcm.n.e set to 1 marks the bundle as a notification message, so RemoteMessage exposes
        // the gcm.notification title and body.
        putString("gcm.n.e", "1")
        // Left out when null, to cover a notification with no title.
        title?.let { putString("gcm.notification.title", it) }
        putString("gcm.notification.body", "Rs 500 received")
        putString("queryParameter", query)
        putString("google.message_id", "m1")
    })

    @Test
    fun messageShowsNotificationThatOpensSplashWithQuery() {
        service.onMessageReceived(message("Payment"))
        val n = shadowOf(manager).allNotifications.single()
        assertEquals("alert_notification", n.channelId)
        assertEquals("Payment", shadowOf(n).contentTitle)
        assertEquals("Rs 500 received", shadowOf(n).contentText)
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        assertEquals("?txn=77", intent.getStringExtra("queryParameter"))
        assertTrue(manager.getNotificationChannel("alert_notification") != null)
        // a later notification does not change where the earlier one leads
        service.onMessageReceived(message("Payment", "?txn=78"))
        // Sorted so the check does not depend on the order notifications are listed; two distinct
        // values show each notification kept its own extras.
        assertEquals(listOf("?txn=77", "?txn=78"), shadowOf(manager).allNotifications.map {
            shadowOf(it.contentIntent).savedIntent.getStringExtra("queryParameter") }.sorted())
    }

    @Test
    fun messageWithoutTitleShowsItsBody() {
        service.onMessageReceived(message(null))
        // Without a title, the body still becomes the content text.
        assertEquals("Rs 500 received", shadowOf(shadowOf(manager).allNotifications.single()).contentText)
    }

    @Test
    fun newTokenIsStoredWhereMainActivityReadsIt() {
        service.onNewToken("fcm-token-1")
        // Read back through the same getPreference helper the app uses, with the same key.
        assertEquals("fcm-token-1", preferences.getPreference(app, "fcmToken"))
    }
}
