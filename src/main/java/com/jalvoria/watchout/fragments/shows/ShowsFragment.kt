/*
 * Shows a tabbed screen of TV shows with two tabs, trending and popular, each loading a
 * ShowsListFragment for that key. initialization adds the tabs, attaches a listener that turns the
 * selected position into a key, and opens "trending" at once. openShows stores the key under
 * "type" and replaces the child in rootLayout. A two-page pager adapter and the rlLoader loading
 * toggles follow the same pattern as the movie screen.
 */
package com.jalvoria.watchout.fragments.shows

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

class ShowsFragment : BaseFragment() {

    override fun initialization() {
        // Tab positions come from the order of these calls: 0 is trending and 1 is popular.
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(
            view!!.findViewById<TabLayout>(
                R.id.tabs
            ).newTab().setText("TRENDING")
        )
        view!!.findViewById<TabLayout>(R.id.tabs).addTab(
            view!!.findViewById<TabLayout>(
                R.id.tabs
            ).newTab().setText("POPULAR")
        )
        // Reselect and unselect are ignored, so tapping the active tab does not reload it.
        view!!.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // The selected position is read back from the layout; a position other than 0 or 1
                // opens nothing.
                if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 0 ) {
                    openShows("trending")
                } else if ( view!!.findViewById<TabLayout>(R.id.tabs).selectedTabPosition == 1 ) {
                    openShows("popular")
                }

            }

        })

        // The initial list is opened explicitly because the listener was registered after the tabs
        // were added.
        openShows("trending")
    }

    /**
     * A new ShowsListFragment is created on every call and replaces the previous one in
     * rootLayout, so list state is not kept across tab changes.
     */
    fun openShows(type: String) {

        childFragmentManager?.let {

            val shows = ShowsListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            shows.arguments = bundle
            //call transaction
            childFragmentManager.beginTransaction().replace(R.id.rootLayout, shows).commit()
        }

    }

    /**
     * Creates one page per key, in the same order as the tabs, passing each its own "type"
     * argument.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(fragmentManager)
        val showsFragmentTrending = ShowsListFragment()
        val bundleTrending = Bundle()
        bundleTrending.putString("type", "trending")
        showsFragmentTrending.arguments = bundleTrending
        adapter.addFragment(showsFragmentTrending, "trending")
        val showsFragment = ShowsListFragment()
        val bundle = Bundle()
        bundle.putString("type", "popular")
        showsFragment.arguments = bundle
        adapter.addFragment(showsFragment, "popular")
        viewPager.adapter = adapter
    }

    /**
     * addFragment appends to both lists together, so each fragment and its title share an index.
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

    override fun getLayoutID(): Int {
        return R.layout.fragment_shows
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun showLoading() {
        super.showLoading()
        view!!.findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
    }

    /**
     * GONE also frees the overlay's layout space, unlike INVISIBLE.
     */
    override fun hideLoading() {
        super.hideLoading()
        view!!.findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
    }

}
