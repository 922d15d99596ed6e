/*
 * Starts MainActivity and checks its first screen, the movie tabs, the switch to shows, rotation
 * and the drawer menu. Lists are read as titles and the screen as its shown texts, after waiting
 * for network answers before asserting. The start test also checks the font configuration, the
 * Firebase app and the messaging topics subscribed on launch.
 */
package com.jalvoria.watchout

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvoria.watchout.activities.MainActivity
import com.jalvoria.watchout.adapters.ShowsListAdapter
import com.jalvoria.watchout.fragments.movies.MoviesFragment
import com.jalvoria.watchout.utils.CustomTypefaceSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsToolbarDrawersAndTrendingMoviesAndSubscribesGeneral() {
        // Topics are cleared first so the set afterwards holds only what this launch subscribed
        // to.
        FirebaseMessaging.getInstance().subscribedTopics.clear()
        val activity = startMain()

        assertEquals("fonts/avenir.ttf", CalligraphyConfig.get().fontPath)
        assertNotNull(FirebaseApp.getInstance())
        assertNotNull(activity.supportActionBar)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END))
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("TRENDING", "POPULAR", "BOX OFFICE", "UPCOMING"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(listOf("Harbor Lights", "The Last Orchard"), listedTitles(activity))
        // Ratings and years of the trending rows are shown too, not only their titles.
        assertTrue(shownTexts(activity.window.decorView).containsAll(listOf("7.8", "2026", "7.1", "2025")))
        assertEquals(setOf("general"), FirebaseMessaging.getInstance().subscribedTopics)
    }

    @Test
    fun movieTabsListTheirTypeAndAnErrorShowsAToast() {
        val activity = startMain()
        // Row 0's holder is kept to be rebound later. A TransitionDrawable in its image view means
        // the cover load has finished.
        val covered = activity.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0) as ShowsListAdapter.MyViewHolder
        waitFor { covered.imgCover.drawable is TransitionDrawable }
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // A tab left before its list arrives drops that list.
        tabs.getTabAt(3)!!.select()
        tabs.getTabAt(1)!!.select()
        val expected = listOf(
                listOf("Harbor Lights", "Velocity Nine"),
                listOf("The Last Orchard", "Velocity Nine", "Cold Harbor Nights"),
                listOf("Paper Moons"))
        // Each tab is selected again and waited on until its list matches expected[tab - 1], e.g.
        // tab 3 lists only Paper Moons.
        for (tab in 1..3) {
            tabs.getTabAt(tab)!!.select()
            waitFor { listedTitles(activity) == expected[tab - 1] }
            assertEquals(expected[tab - 1], listedTitles(activity))
        }
        // Paper Moons has no cover, so its row shows the title.
        assertTrue(shownTexts(activity.window.decorView).contains("Paper Moons"))
        // A row that showed a cover drops it when bound to Paper Moons.
        (activity.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as ShowsListAdapter).onBindViewHolder(covered, 0)
        assertFalse(covered.imgCover.drawable is TransitionDrawable)

        (activity.supportFragmentManager.findFragmentById(R.id.rootLayout) as MoviesFragment).openMovies("unknown")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rotationKeepsOneListOnScreen() {
        startWebService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // recreate runs a rotation's destroy and create path; rootLayout must then hold exactly
        // one fragment, not the restored one plus a new one.
        main.recreate()
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it.id == R.id.rootLayout })
    }

    @Test
    fun showsTabListsShowsAndMoviesSwitchesBack() {
        val activity = startMain()
        val txtMovies = activity.findViewById<TextView>(R.id.txtMovies)
        val txtShows = activity.findViewById<TextView>(R.id.txtShows)

        txtShows.performClick()
        waitFor { listedTitles(activity) == listOf("Northbound", "Small Hours") }
        assertEquals(listOf("Northbound", "Small Hours"), listedTitles(activity))
        // The selected label turns white on bg_selected, and the other label turns black.
        assertEquals(Color.WHITE, txtShows.currentTextColor)
        assertEquals(Color.BLACK, txtMovies.currentTextColor)
        assertEquals(R.drawable.bg_selected, shadowOf(txtShows.background).createdFromResId)

        // The list tabs also apply to shows: tab 1 lists that type's shows.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitFor { listedTitles(activity) == listOf("Northbound", "Glasswork") }
        assertEquals(listOf("Northbound", "Glasswork"), listedTitles(activity))

        // Switching back to movies lists the trending titles again, even though tab 1 was selected
        // while on shows.
        txtMovies.performClick()
        waitFor { listedTitles(activity) == listOf("Harbor Lights", "The Last Orchard") }
        assertEquals(listOf("Harbor Lights", "The Last Orchard"), listedTitles(activity))
        assertEquals(Color.WHITE, txtMovies.currentTextColor)
        assertEquals(R.drawable.bg_not_selected, shadowOf(txtShows.background).createdFromResId)
    }

    @Test
    fun drawerMenuSharesRatesInItsFontAndBackClosesDrawersFirst() {
        val activity = startMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val title = menu.findItem(R.id.nav_share).title as SpannableString
        // Each menu title is a SpannableString with exactly one CustomTypefaceSpan over its whole
        // length, so the drawer font applies to it.
        assertEquals(1, title.getSpans(0, title.length, CustomTypefaceSpan::class.java).size)

        // Opening without animation lets the drawer's state be read right after the call.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_share))
        val chooser = nextStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val store = "https://play.google.com/store/apps/details?id=com.jalvoria.watchout"
        // The chooser wraps an intent whose text is the store link. Choosing the item also closes
        // the start drawer.
        assertEquals(store, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(settled(drawer, GravityCompat.START))

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate))
        // Rate first starts the market URI; with activity checking off, Robolectric starts it
        // without needing a handler.
        assertEquals("market://details?id=com.jalvoria.watchout", nextStartedActivity()!!.dataString)
        // Without a market app the store's web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(store))
        // Only the web intent gets a handler, so the market intent cannot resolve and the store's
        // web page opens instead.
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo())
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate))
        assertEquals(store, nextStartedActivity()!!.dataString)

        drawer.openDrawer(GravityCompat.START, false)
        drawer.openDrawer(GravityCompat.END, false)
        // With both drawers open, back closes the start drawer and leaves the end one open. A
        // second back closes that one, and the activity is still not finishing.
        activity.onBackPressed()
        assertFalse(settled(drawer, GravityCompat.START))
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        activity.onBackPressed()
        assertFalse(settled(drawer, GravityCompat.END))
        assertFalse(activity.isFinishing)
    }
}
