/*
 * Android helpers for toasts, device naming and posting notifications. generateNotification
 * chooses a tap target from the notification type and makes sure the "default" channel exists
 * through initChannels. It then builds the notification and posts it under an id from
 * generateRandom.
 */
package com.jalvoria.watchout.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.Toast
import com.jalvoria.watchout.R
import com.jalvoria.watchout.activities.CommentsActivity
import com.jalvoria.watchout.activities.MainActivity
import java.util.Random

object AppUtils {

    /**
     * A null context raises NullPointerException rather than being skipped.
     */
    fun showToast(ctx: Context?, msg: String) {
        if (ctx == null) {
            throw NullPointerException()
        } else {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Channels exist only from API 26. Re-creating an existing id adds no duplicate, so this can
     * run before every post.
     */
    fun initChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The Builder in generateNotification must use this same id.
        val channelId = "default"
        val channelName = "Channel name"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel: NotificationChannel = NotificationChannel(channelId, channelName, importance)
        channel.description = "Channel description"
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Types other than general and chat leave the pending intent null, so tapping does nothing.
     */
    fun generateNotification(context: Context, type: String, title: String, message: String, traktid: String, itemtitle: String, image: String) {
        // This timestamp is both the shown time and, cut to an Int, the chat request code.
        val `when` = System.currentTimeMillis()
        var mBuilder: NotificationCompat.Builder? = null

        var notifyPendingIntent: PendingIntent? = null
        if (type == Constants.NOTIFICATION_TYPE_GENERAL) {
            val notifyIntent = Intent(context, MainActivity::class.java)
            // Opens MainActivity in a fresh task, dropping any existing back stack.
            notifyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT)

        } else if (type == Constants.NOTIFICATION_TYPE_CHAT) {
            // MainActivity sits under CommentsActivity, so Back from the comments returns to the
            // main screen.
            val backIntent = Intent(context, MainActivity::class.java)
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            val notifyIntent = Intent(context, CommentsActivity::class.java)
            notifyIntent.putExtra("traktid", traktid)
            notifyIntent.putExtra("image", image)
            notifyIntent.putExtra("title", itemtitle)

            // getActivities launches the last intent and stacks the earlier ones behind it.
            val pendingIntents = arrayOf(backIntent, notifyIntent)

            // Intents that differ only in extras are equal, so each chat notification takes its post
            // time as request code; a shared code would hand it the first one's extras.
            notifyPendingIntent = PendingIntent.getActivities(context, `when`.toInt(), pendingIntents, PendingIntent.FLAG_ONE_SHOT)

        }
        AppUtils.initChannels(context)

        mBuilder = NotificationCompat.Builder(context, "default")

        mBuilder.setDefaults(Notification.DEFAULT_ALL)
            .setSmallIcon(R.drawable.ic_app_notification)
            .setWhen(`when`)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(message)
            .setContentIntent(notifyPendingIntent)

        mBuilder.setStyle(NotificationCompat.BigTextStyle(mBuilder)).setSmallIcon(
            R.drawable.ic_app_notification)


        mBuilder.setAutoCancel(true)
        // Sets the expanded view to the full message text, replacing the style set above.
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        mBuilder.setContentIntent(notifyPendingIntent)

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notification = mBuilder.build()
        // Random ids keep most notifications from replacing one another, though two can collide.
        val notificationId = AppUtils.generateRandom()

        nm.notify(notificationId, notification)
    }

    fun generateRandom(): Int {
        val random = Random()
        // nextInt(8999) gives 0 to 8998, so the result runs from 1000 to 9998.
        return random.nextInt(9999 - 1000) + 1000
    }


    /**
     * A case-insensitive prefix check avoids repeating the maker. For example, "samsung" with
     * "SM-G960F" gives "Samsung SM-G960F", while "Google" with "Google Pixel" gives "Google
     * Pixel".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }


    /**
     * A null or empty input yields an empty string, and only the first character is ever changed.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }
}
