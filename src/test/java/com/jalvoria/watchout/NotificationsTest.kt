/*
 * Runs the app's Firebase messaging and token services under Robolectric and checks what they
 * leave behind. Data messages go straight to MyFirebaseMessagingService.onMessageReceived, and the
 * test reads the notifications recorded by the NotificationManager shadow. Notifications pile up
 * within a test method, so later checks find each one by its title rather than by its position.
 * The second test checks that MainActivity, opened with chat extras, goes on to CommentsActivity.
 * The third checks that a token refresh subscribes to the "general" topic.
 */
package com.jalvoria.watchout

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.jalvoria.watchout.activities.CommentsActivity
import com.jalvoria.watchout.activities.MainActivity
import com.jalvoria.watchout.fcm.MyFirebaseInstanceIdService
import com.jalvoria.watchout.fcm.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * The NotificationManager of the Robolectric application; its shadow keeps every notification
     * posted while the test runs.
     */
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Each call sets up a new service instance through Robolectric.setupService and hands it the
     * pairs as the message data. For example, receive("type" to "chat") delivers the data
     * {type=chat}.
     */
    private fun receive(vararg data: Pair<String, String>) {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
    }

    @Test
    fun generalAndChatMessagesPostNotificationsAndOthersNone() {
        // These three messages should post nothing: one has no type, one has an unknown type, and
        // one is a chat message without traktid, itemtitle or itemimage.
        receive("title" to "Hello", "message" to "no type")
        receive("type" to "other", "title" to "Hello", "message" to "unknown type")
        receive("type" to "chat", "title" to "Hello", "message" to "no item keys")
        // A single count of zero covers all three messages, so a failure here doesn't say which
        // message posted.
        assertEquals(0, shadowOf(manager).allNotifications.size)

        receive("type" to "general", "title" to "New season", "message" to "Northbound is back")
        // single() fails on zero notifications and on more than one, so the general message must
        // add exactly one.
        val general = shadowOf(manager).allNotifications.single()
        assertEquals("default", general.channelId)
        assertEquals(R.drawable.ic_app_notification, general.smallIcon.resId)
        assertEquals("New season", shadowOf(general).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(general.contentIntent).savedIntent.component!!.className)

        receive("type" to "chat", "title" to "New comment", "message" to "First!",
                "traktid" to "6201", "itemtitle" to "Northbound", "itemimage" to "cover")
        // The general notification is still posted, so the chat one is picked out by its title.
        val chat = shadowOf(manager).allNotifications.first { shadowOf(it).contentTitle == "New comment" }
        val intents = shadowOf(chat.contentIntent).savedIntents
        // The chat tap opens a stack of two activities, MainActivity and then CommentsActivity on
        // top of it.
        assertEquals(listOf(MainActivity::class.java.name, CommentsActivity::class.java.name), intents.map { it.component!!.className })
        // The comments intent renames the extras: itemtitle becomes title, itemimage becomes
        // image, and traktid keeps its name.
        assertEquals(listOf("6201", "Northbound", "cover"), listOf("traktid", "title", "image").map { intents[1].getStringExtra(it) })

        // A second item's chat notification opens that item, and the first still opens its own.
        receive("type" to "chat", "title" to "Another comment", "message" to "Hi",
                "traktid" to "5101", "itemtitle" to "Harbor Lights", "itemimage" to "")
        val other = shadowOf(manager).allNotifications.first { shadowOf(it).contentTitle == "Another comment" }
        assertEquals("5101", shadowOf(other.contentIntent).savedIntents[1].getStringExtra("traktid"))
        // Reading the first chat notification again after the second one is posted fails if the
        // later post replaced the earlier notification's extras.
        assertEquals("6201", shadowOf(chat.contentIntent).savedIntents[1].getStringExtra("traktid"))
    }

    @Test
    fun mainStartedFromAChatNotificationForwardsToComments() {
        // The chat data arrives here as extras on the launch intent of MainActivity, not as a
        // notification.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra("type", "chat").putExtra("traktid", "6201")
                .putExtra("itemtitle", "Northbound").putExtra("itemimage", "cover")
        // startMain returns only after the main list shows titles, so any forwarding done during
        // startup has already been recorded.
        startMain(intent)
        val comments = nextStartedActivity()!!
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        // MainActivity is expected to pass the extras on under the same renaming as the chat
        // notification.
        assertEquals(listOf("6201", "Northbound", "cover"), listOf("traktid", "title", "image").map { comments.getStringExtra(it) })
    }

    @Test
    fun tokenRefreshSubscribesGeneral() {
        // FirebaseMessaging keeps one set of topics for the whole process, so it is cleared first;
        // otherwise subscriptions from earlier code would appear in the exact-set check below.
        FirebaseMessaging.getInstance().subscribedTopics.clear()
        Robolectric.setupService(MyFirebaseInstanceIdService::class.java).onTokenRefresh()
        // Comparing with setOf("general") also fails if any other topic was subscribed.
        assertEquals(setOf("general"), FirebaseMessaging.getInstance().subscribedTopics)
    }
}
