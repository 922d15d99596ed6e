/*
 * Application subclass that, when the process starts, stores its application context and itself in
 * companion fields, initializes Firebase, and sets Calligraphy's default font. The companion
 * getter and getDeviceID depend on onCreate having set those fields.
 */
package com.jalvoria.watchout

import android.app.Application
import android.content.Context

import com.google.firebase.FirebaseApp

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class MainApplication : Application() {

    companion object {
        private var context: Context? = null
        var mainApplication: MainApplication? = null
        val instance: MainApplication
            get() {
                // Before onCreate runs, this returns a new MainApplication on each call, not the
                // running instance.
                if (mainApplication == null)
                    return MainApplication()

                return mainApplication!!
            }
    }
    fun getDeviceID(): String {
        // context!! throws if this is called before onCreate has stored the context.
        return android.provider.Settings.Secure.getString(
            context!!.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID
        )
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        mainApplication = this
        FirebaseApp.initializeApp(context!!);
        initFonts();
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /*
* Initialize custom fonts
* */
    private fun initFonts() {
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/avenir.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )
    }

}
