package com.jalvoria.watchout.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvoria.watchout.utils.Logger

/**
 * Class for instance Id Service
 */
class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {
    /**
     * Subscribing again on each refresh keeps the device on the "general" topic under the new
     * token.
     */
    override fun onTokenRefresh() {
        //Get hold of the registration token
        val refreshedToken = FirebaseInstanceId.getInstance().token

        // The token value itself is kept out of the log
        Logger.log("refreshedToken:->" + (if (refreshedToken != null) "[redacted]" else "null"))
        FirebaseMessaging.getInstance().subscribeToTopic("general")

    }

}
