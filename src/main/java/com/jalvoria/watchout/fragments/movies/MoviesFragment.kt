/*
 * Shows a tabbed movie screen in which each of four tabs loads a MoviesListFragment for one
 * category key. initialization adds the tabs in a fixed order, maps the selected position to a key
 * through a listener, and loads "trending" first. openMovies passes the key as the "type" argument
 * and swaps the child fragment shown in rootLayout. A pager adapter holds parallel fragment and
 * title lists for a ViewPager setup, and the loading hooks toggle the rlLoader overlay.
 */
package com.jalvoria.watchout.fragments.movies

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout

import com.jalvoria.watchout.R
import com.jalvoria.watchout.base.BaseFragment

import java.util.ArrayList

class MoviesFragment : BaseFragment() {

    override fun initialization() {
        // The order of these calls fixes positions 0 to 3, which the listener maps to keys;
        // reordering tabs needs matching changes there.
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(view!!.findViewById<TabLayout>(R.id.tabs).newTab().setText("TRENDING"))
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(view!!.findViewById<TabLayout>(R.id.tabs).newTab().setText("POPULAR"))
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(view!!.findViewById<TabLayout>(R.id.tabs).newTab().setText("BOX OFFICE"))
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(view!!.findViewById<TabLayout>(R.id.tabs).newTab().setText("UPCOMING"))

        // Only a new selection reloads content; reselecting the current tab or leaving one does
        // nothing.
        view!!.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // The position is read from the tab layout rather than the tab argument; tapping
                // "BOX OFFICE" gives 2 and loads "boxoffice", while "UPCOMING" maps to
                // "anticipated".
                if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 0 ) {
                    openMovies("trending")
                } else if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 1 ) {
                    openMovies("popular")
                } else if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 2 ) {
                    openMovies("boxoffice")
                } else if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 3 ) {
                    openMovies("anticipated")
                }

            }

        })

        // The listener is attached after the tabs are added, so the first category is loaded here
        // directly.
        openMovies("trending")
    }

    /**
     * Each call builds a fresh list fragment and replaces whatever sits in rootLayout, so nothing
     * is cached between tab switches; the category reaches the list only through the "type"
     * argument.
     */
    fun openMovies(type: String) {

        childFragmentManager?.let {

            val movies = MoviesListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            movies.arguments = bundle
            //call transaction
            childFragmentManager.beginTransaction().replace(R.id.rootLayout, movies).commit()
        }

    }

    /**
     * Builds two pages, trending then popular, each with its own argument bundle; the key passed
     * to addFragment also becomes the page title.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(fragmentManager)
        val moviesFragmentTrending = MoviesListFragment()
        val bundleTrending = Bundle()
        bundleTrending.putString("type", "trending")
        moviesFragmentTrending.arguments = bundleTrending
        adapter.addFragment(moviesFragmentTrending, "trending")
        val moviesFragment = MoviesListFragment()
        val bundle = Bundle()
        bundle.putString("type", "popular")
        moviesFragment.arguments = bundle
        adapter.addFragment(moviesFragment, "popular")
        viewPager.adapter = adapter
    }

    /**
     * Keeps two lists indexed by page position, so index i holds a fragment and its title;
     * positions outside 0 until the count throw.
     */
    internal inner class ViewPagerAdapter(manager: FragmentManager?) :
        FragmentPagerAdapter(manager) {
        private val mFragmentList: ArrayList<Fragment> =
            ArrayList()
        private val mFragmentTitleList: ArrayList<String> =
            ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    /**
     * This layout must supply the tabs, rootLayout and rlLoader views looked up elsewhere in this
     * class, or the lookups fail.
     */
    override fun getLayoutID(): Int {
        return R.layout.fragment_movies
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Besides the base behaviour, this shows the overlay; the view must already exist or the
     * non-null assertion throws.
     */
    override fun showLoading() {
        super.showLoading()
        view!!.findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super.hideLoading()
        view!!.findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
    }

}
