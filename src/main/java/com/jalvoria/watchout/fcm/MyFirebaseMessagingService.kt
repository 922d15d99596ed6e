/*
 * Turns incoming FCM data payloads into local notifications. The data map is copied into a
 * JSONObject, and its "type" picks the case: general messages pass title and message, chat
 * messages also pass traktid, itemtitle and itemimage, all handed to
 * AppUtils.generateNotification. Payloads with no type or another type produce nothing.
 */
package com.jalvoria.watchout.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalvoria.watchout.utils.AppUtils
import com.jalvoria.watchout.utils.Constants
import com.jalvoria.watchout.utils.Logger

import org.json.JSONObject

/**
 * Class for Firebase Messaging service.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Logger.log("Message received")
        try {
            val params = remoteMessage!!.data
            val json = JSONObject(params)
            Logger.log("JSON_OBJECT: " + json.toString())
            if (json.has("type")) {
                val type = json.getString("type")

                if (type == Constants.NOTIFICATION_TYPE_GENERAL) {

                    var title = json.getString("title")
                    var message = json.getString("message")

                    // General notifications carry no item, so the three item fields are passed as
                    // empty strings.
                    AppUtils.generateNotification(this, type, title, message, "", "", "")
                } else if (type == Constants.NOTIFICATION_TYPE_CHAT) {

                    var title = json.getString("title")
                    var message = json.getString("message")

                    val traktid = json.getString("traktid")
                    val itemtitle = json.getString("itemtitle")
                    val itemimage = json.getString("itemimage")

                    AppUtils.generateNotification(this, type, title, message, traktid, itemtitle, itemimage)
                }
            }
        } catch (ex: Exception) {
            // A missing key makes getString throw JSONException, which lands here, so the message
            // is logged and dropped without a notification.
            Logger.log(ex.toString())
        }

    }
}
