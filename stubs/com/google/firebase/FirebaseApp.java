/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase), which can't be had here: it only
 * records that the app was initialised.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp app;

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp();
        }
        return app;
    }

    public static FirebaseApp getInstance() {
        if (app == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return app;
    }
}
