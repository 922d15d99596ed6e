/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService, which can't be had here: a
 * service whose onTokenRefresh the app overrides.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
