package com.jalvoria.watchout

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvoria.watchout.network.AppClient
import org.robolectric.Shadows.shadowOf
import webservice.WebServiceStandIn

/** Starts the web service stand-in once for the JVM and points the app at it. */
fun startWebService() {
    if (System.getProperty(AppClient.URL_PROPERTY) == null) {
        System.setProperty(AppClient.URL_PROPERTY, WebServiceStandIn.start())
    }
}

/** Runs the main looper, where the web service's answers arrive, until done() or ten seconds. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(20)
    }
}

/** The texts of the shown TextViews under view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
