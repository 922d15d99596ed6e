package com.jalvoria.watchout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvoria.watchout.activities.MainActivity
import com.jalvoria.watchout.adapters.ShowsListAdapter
import com.jalvoria.watchout.network.AppClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webservice.WebServiceStandIn
import java.time.Duration

/** Starts the web service stand-in once for the JVM and points the app at it. */
fun startWebService() {
    if (System.getProperty(AppClient.URL_PROPERTY) == null) {
        System.setProperty(AppClient.URL_PROPERTY, WebServiceStandIn.start())
    }
}

/**
 * Runs the main looper, where the web service's answers arrive, and its clock until done() or ten
 * seconds.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(20)
    }
}

/** The host's start: MainApplication, then MainActivity with the TRENDING movies listed. */
fun startMain(intent: Intent? = null): MainActivity {
    startWebService()
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitFor { listedTitles(activity).isNotEmpty() }
    return activity
}

/** The titles of the list that activity shows. */
fun listedTitles(activity: Activity): List<String> {
    val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter as ShowsListAdapter?
    return list?.listItems?.map { it.title } ?: emptyList()
}

/** Taps row position of the list that activity shows. */
fun tapRow(activity: Activity, position: Int) {
    activity.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Whether drawer's gravity side is open once it has moved; the frames that move it draw nothing here. */
fun settled(drawer: DrawerLayout, gravity: Int): Boolean {
    repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
    return drawer.isDrawerOpen(gravity)
}

fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The texts of the shown TextViews under view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
