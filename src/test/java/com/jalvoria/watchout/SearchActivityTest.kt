/*
 * Drives the search screen end to end against the HTTP server that startMain sets up. It opens
 * search from the main screen, runs a blank search, a movie search and a show search, opens
 * details from each result list, and then leaves through the back button.
 */
package com.jalvoria.watchout

import android.support.design.widget.TabLayout
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.jalvoria.watchout.activities.MoviesDetailsActivity
import com.jalvoria.watchout.activities.SearchActivity
import com.jalvoria.watchout.activities.ShowDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun searchFindsMoviesThenShowsAndOpensDetails() {
        val main = startMain()
        main.findViewById<ImageView>(R.id.imgSearch).performClick()
        val intent = nextStartedActivity()!!
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertEquals(R.anim.enter, shadowOf(main).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.exit, shadowOf(main).pendingTransitionExitAnimationResourceId)
        // SearchActivity is built from the exact intent MainActivity started, so any extras it
        // sent carry over.
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val query = search.findViewById<EditText>(R.id.etSearch)

        query.setText("   ")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // With done always true, waitFor idles the main looper once for 20 ms and returns. This
        // gives a blank search a chance to act before the check below.
        waitFor { true }
        // No fragment in rootLayout shows that the query of three spaces was never run.
        assertNull(search.supportFragmentManager.findFragmentById(R.id.rootLayout))

        query.setText("harbor")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { listedTitles(search).isNotEmpty() }
        // The titles come in the order the server returns them.
        assertEquals(listOf("Harbor Lights", "Cold Harbor Nights"), listedTitles(search))
        tapRow(search, 1)
        val movie = nextStartedActivity()!!
        assertEquals(MoviesDetailsActivity::class.java.name, movie.component!!.className)
        // "pos" is the tapped row's position, 1 here.
        assertEquals(1, movie.getIntExtra("pos", -1))

        query.setText("GLASS")
        // The query is not submitted again. Selecting the second tab alone must rerun the search
        // for shows with the text now in the field.
        search.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // Waiting for an exact list matters here, because the movie results are already non-empty
        // and a check for any titles would pass at once. "GLASS" matching "Glasswork" means the
        // search ignores case.
        waitFor { listedTitles(search) == listOf("Glasswork") }
        assertEquals(listOf("Glasswork"), listedTitles(search))
        tapRow(search, 0)
        // A row in the shows tab opens ShowDetailsActivity rather than the movie details.
        assertEquals(ShowDetailsActivity::class.java.name, nextStartedActivity()!!.component!!.className)

        search.findViewById<ImageView>(R.id.imgBack).performClick()
        assertTrue(search.isFinishing)
    }
}
