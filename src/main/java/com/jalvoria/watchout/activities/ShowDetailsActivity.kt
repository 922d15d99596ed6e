/*
 * Shows a swipeable pager of show detail pages built from the list in the "shows" extra, opening
 * at the "pos" index, or at the first page when that extra is absent. initialization assigns
 * showsList, which is declared at the bottom, before the adapter reads it for its count and its
 * pages. The chat icon opens comments for whichever show page is current, using the same extra
 * keys as the movie screen.
 */
package com.jalvoria.watchout.activities

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView

import com.jalvoria.watchout.R
import com.jalvoria.watchout.base.BaseActivity
import com.jalvoria.watchout.fragments.shows.ShowDetailsFragment
import com.jalvoria.watchout.models.ListItemCommon

class ShowDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_show_details
    }

    override fun initialization() {

        showsList = intent.getParcelableArrayListExtra("shows")

        findViewById<ViewPager>(R.id.vpPager).adapter = MyPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vpPager).setCurrentItem(intent.getIntExtra("pos", 0))

    }

    override fun registerListeners() {
        super.registerListeners()

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }


        findViewById<ImageView>(R.id.imgChat).setOnClickListener {
            openComments(findViewById<ViewPager>(R.id.vpPager).currentItem)
        }

    }

    /**
     * position is the pager's current item, so it picks the show whose page is on screen.
     */
    private fun openComments(position: Int) {
        val intent = Intent(this@ShowDetailsActivity, CommentsActivity::class.java)
        intent.putExtra("traktid", showsList[position].trakt)
        intent.putExtra("image", showsList[position].image)
        intent.putExtra("title", showsList[position].title)
        startActivity(intent)
    }


    inner class MyPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return showsList.size
        }

        override fun getItem(position: Int): Fragment? {
            return ShowDetailsFragment().newInstance(showsList[position])
        }

        /**
         * Titles number the pages from zero, so the first page reads "Page 0".
         */
        override fun getPageTitle(position: Int): CharSequence {
            return "Page " + position
        }

    }

    /**
     * Reading this before initialization assigns it throws, so the adapter must not be attached
     * earlier.
     */
    lateinit var showsList: ArrayList<ListItemCommon>

}
