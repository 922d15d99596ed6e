/*
 * Two events reach search(): the keyboard's search action in etSearch, and a change of tab. It
 * trims the box's text, builds a MoviesListFragment when tab 0 is selected and a ShowsListFragment
 * for any other tab, and passes the query in its "query" argument. It then puts that fragment in
 * rootLayout. Because a tab change searches again with whatever is typed, switching tab reruns the
 * same query for the other kind.
 */
package com.jalvoria.watchout.activities

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import com.jalvoria.watchout.R
import com.jalvoria.watchout.base.BaseActivity
import com.jalvoria.watchout.fragments.movies.MoviesListFragment
import com.jalvoria.watchout.fragments.shows.ShowsListFragment

/**
 * Searches movies (first tab) or shows (second tab) for the typed query; the list fragments show
 * the results and open their details pages.
 */
class SearchActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initialization() {
    }

    override fun registerListeners() {
        super.registerListeners()

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Returning true only for the search action marks it handled. Any other editor action,
            // such as done or next, falls through to the default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                search()
            }
        })
    }

    /**
     * A blank query searches nothing and leaves the results shown as they are.
     */
    fun search() {
        val query = findViewById<EditText>(R.id.etSearch).text.toString().trim()
        if (query == "") return

        val results = if (findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 0) MoviesListFragment() else ShowsListFragment()
        val bundle = Bundle()
        bundle.putString("query", query)
        results.arguments = bundle
        // replace removes whatever results fragment was in rootLayout, so only one results list is
        // ever attached there.
        supportFragmentManager.beginTransaction().replace(R.id.rootLayout, results).commit()
    }
}
