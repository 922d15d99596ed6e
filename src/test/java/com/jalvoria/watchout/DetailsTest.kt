/*
 * Opens movie and show details pages from rows of the main screen and checks what they show and
 * do: text, cast, season and episode tabs, the sheet arrow, and the trailer, IMDb and subscribe
 * actions. openRow follows the whole path. It taps a row, inspects the started intent, and parcels
 * that intent as Android would. It then builds the details activity and returns the pager page at
 * the tapped position once its cast has rows. Times are read in UTC unless a test sets another
 * zone.
 */
package com.jalvoria.watchout

import android.content.Intent
import android.os.Parcel
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvoria.watchout.activities.MoviesDetailsActivity
import com.jalvoria.watchout.activities.ShowDetailsActivity
import com.jalvoria.watchout.fragments.movies.MovieDetailsFragment
import com.jalvoria.watchout.models.ListItemCommon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    @Before
    fun utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    /** Taps row position of the list on the main screen and opens the details page it starts. */
    private inline fun <reified T : android.app.Activity> openRow(showsTab: Boolean, position: Int, list: String): View {
        val main = startMain()
        // The shows list loads only after the switch, so the row is not tapped until Northbound is
        // listed.
        if (showsTab) {
            main.findViewById<TextView>(R.id.txtShows).performClick()
            waitFor { listedTitles(main).contains("Northbound") }
        }
        tapRow(main, position)
        val intent = nextStartedActivity()!!
        assertEquals(T::class.java.name, intent.component!!.className)
        // The intent must carry the tapped index as pos and the whole list, under the given extra
        // name, in the order the main screen shows it.
        assertEquals(position, intent.getIntExtra("pos", -1))
        assertEquals(listedTitles(main), intent.getParcelableArrayListExtra<ListItemCommon>(list)!!.map { it.title })
        // Android parcels the intent on its way to the details page.
        val parcel = Parcel.obtain()
        // Round-tripping through a Parcel checks that the ListItemCommon list survives. The extras
        // class loader must be set so the unparcelled bundle can find ListItemCommon.
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val handed = Intent.CREATOR.createFromParcel(parcel)
        handed.setExtrasClassLoader(ListItemCommon::class.java.classLoader)
        val details = Robolectric.buildActivity(T::class.java, handed).setup().get()
        val pager = details.findViewById<ViewPager>(R.id.vpPager)
        assertEquals(position, pager.currentItem)
        val page = (pager.adapter!!.instantiateItem(pager, position) as Fragment).view!!
        // The page is returned only once its cast adapter has a row, so callers can read cast
        // names straight away.
        waitFor { page.findViewById<RecyclerView>(R.id.mRecyclerViewCast).adapter!!.itemCount > 0 }
        return page
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    private fun castNames(page: View) = shownTexts(page.findViewById(R.id.mRecyclerViewCast))

    @Test
    fun movieRowOpensItsDetailsWithCastAndTheSheetArrowSwaps() {
        // West of UTC the release date keeps its day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val page = openRow<MoviesDetailsActivity>(false, 1, "movies")

        assertEquals("The Last Orchard", text(page, R.id.txtTitle))
        assertEquals("Two brothers fight to save the family farm.", text(page, R.id.txtOverview))
        // Rating, certification and runtime are joined with " | ", and the runtime carries the Min
        // suffix.
        assertEquals("7.1 | PG | 104Min", text(page, R.id.txtDetails))
        assertEquals("Release Date 12 Sep,2025", text(page, R.id.txtNextEpisode))
        assertEquals(listOf("Eli Varga", "Sam"), castNames(page))

        // The arrow follows the sheet: down when expanded, up when collapsed. Each state is waited
        // on before the arrow's drawable is read.
        val sheet = BottomSheetBehavior.from(page.findViewById<View>(R.id.rlBottom))
        val arrow = page.findViewById<ImageView>(R.id.imgExpand)
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals(R.drawable.icon_down, shadowOf(arrow.drawable).createdFromResId)
        sheet.state = BottomSheetBehavior.STATE_COLLAPSED
        waitFor { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertEquals(R.drawable.icon_up, shadowOf(arrow.drawable).createdFromResId)
    }

    @Test
    fun pageSwipedAwayBeforeItsCastArrivesStillGetsIt() {
        val main = startMain()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        // Tab 2 is the box office list, which holds three movies; the third is Cold Harbor Nights.
        waitFor { listedTitles(main).size == 3 }
        tapRow(main, 0)
        val details = Robolectric.buildActivity(MoviesDetailsActivity::class.java, nextStartedActivity()).setup().get()
        val pager = details.findViewById<ViewPager>(R.id.vpPager)
        pager.setCurrentItem(2, false)
        val third = details.supportFragmentManager.fragments.filterIsInstance<MovieDetailsFragment>().first { it.movie.title == "Cold Harbor Nights" }
        pager.setCurrentItem(0, false)
        // The third page's view is gone before its cast answer arrives, yet castList must still be
        // filled, here with one entry.
        assertNull(third.view)
        waitFor { third.castList.isNotEmpty() }
        assertEquals(1, third.castList.size)
    }

    @Test
    fun showRowOpensItsDetailsWithNextEpisodeSeasonsAndEpisodes() {
        val page = openRow<ShowDetailsActivity>(true, 0, "shows")

        assertEquals("Northbound", text(page, R.id.txtTitle))
        assertEquals("8.3 | TV-14", text(page, R.id.txtDetails))
        // The next episode is formatted as month, day and 12-hour time in UTC, after the "Next
        // Episode@" prefix.
        assertEquals("Next Episode@Dec 24, 02:00 AM", text(page, R.id.txtNextEpisode))
        assertEquals(listOf("Ada Pryce", "Conductor", "Tobin Reyes", "Felix"), castNames(page))

        // The specials at index 0 are not a season tab.
        val seasons = page.findViewById<TabLayout>(R.id.tabsSeasons)
        val episodes = page.findViewById<TabLayout>(R.id.tabsEpisode)
        // Two season tabs remain once the specials are left out. On opening, the first season and
        // its first episode are shown.
        assertEquals(2, seasons.tabCount)
        assertEquals(2, episodes.tabCount)
        assertEquals("The train leaves the coast.", text(page, R.id.txtOverviewSeason))
        assertEquals("Departure", text(page, R.id.txtTitleEpisode))
        assertEquals("Strangers board at midnight.", text(page, R.id.txtOverviewEpisode))

        episodes.getTabAt(1)!!.select()
        assertEquals("Dining Car", text(page, R.id.txtTitleEpisode))

        // Picking a season rebuilds the episode tabs for it (here one, Whiteout) and gives that
        // season's tab the bg_selected background.
        seasons.getTabAt(1)!!.select()
        assertEquals("Snow closes the pass.", text(page, R.id.txtOverviewSeason))
        assertEquals(1, episodes.tabCount)
        assertEquals("Whiteout", text(page, R.id.txtTitleEpisode))
        val selected = seasons.getTabAt(1)!!.customView!!.findViewById<View>(R.id.rl_main)
        assertEquals(R.drawable.bg_selected, shadowOf(selected.background).createdFromResId)
    }

    @Test
    fun showWithoutNextEpisodeOrEpisodesShowsNone() {
        val page = openRow<ShowDetailsActivity>(true, 1, "shows")

        assertEquals("Small Hours", text(page, R.id.txtTitle))
        assertEquals(View.GONE, page.findViewById<View>(R.id.txtNextEpisode).visibility)
        // A show with one season still shows its episode, while the missing next episode hides its
        // line entirely.
        assertEquals(1, page.findViewById<TabLayout>(R.id.tabsSeasons).tabCount)
        assertEquals("Pilot", text(page, R.id.txtTitleEpisode))
    }

    @Test
    fun trailerImdbCastAndSubscribeAct() {
        // The movie runs first, then the show, each from its first row. trakt is that item's id as
        // it appears in the expected trailer, IMDb and topic values.
        for (show in listOf(false, true)) {
            val page = if (show) openRow<ShowDetailsActivity>(true, 0, "shows") else openRow<MoviesDetailsActivity>(false, 0, "movies")
            val trakt = if (show) "6201" else "5101"

            page.findViewById<View>(R.id.rlTrailer).performClick()
            // The trailer link is the web service address with production/ replaced by trailers/
            // followed by the id.
            assertEquals(System.getProperty("watchout.webservice.url").replace("production/", "trailers/$trakt"), viewed())
            page.findViewById<View>(R.id.txtIMDb).performClick()
            assertEquals("https://www.imdb.com/title/tt${trakt}001", viewed())
            // Tapping the second cast row opens a person link; both kinds expect the same one for
            // that row.
            page.findViewById<RecyclerView>(R.id.mRecyclerViewCast).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals("https://www.imdb.com/name/nm5100002", viewed())

            page.findViewById<View>(R.id.rlSubscribe).performClick()
            // Subscribing adds the id as a messaging topic and toasts the item's title.
            assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains(trakt))
            val title = if (show) "Northbound" else "Harbor Lights"
            assertEquals("You will receive notification for all updates on $title", ShadowToast.getTextOfLatestToast())

            // Nothing here handles ACTION_VIEW once activities are checked.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            page.findViewById<View>(R.id.txtIMDb).performClick()
            // With no handler for the view intent, the page shows the Activity Not Found toast.
            // Checking is then turned off again so the next loop pass starts activities unchecked.
            assertEquals("Activity Not Found", ShadowToast.getTextOfLatestToast())
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
        }
    }

    /**
     * Takes the next started intent, requires it to be a view action and returns its URI string.
     */
    private fun viewed(): String {
        val intent = nextStartedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }
}
