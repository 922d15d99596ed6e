/*
 * Shows a swipeable pager of movie detail pages built from the list passed in the "movies" extra,
 * opening at the "pos" index, or at the first page when that extra is absent. The adapter reads
 * moviesList for its count and its pages, so initialization sets the list before attaching the
 * adapter. The chat icon opens comments for whichever movie page is current.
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
import com.jalvoria.watchout.fragments.movies.MovieDetailsFragment
import com.jalvoria.watchout.models.ListItemCommon

class MoviesDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_movies_details
    }

    lateinit var moviesList: ArrayList<ListItemCommon>

    override fun initialization() {

        moviesList = intent.getParcelableArrayListExtra("movies")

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
     * position comes from the pager's current item, so it indexes moviesList directly; the keys
     * match those MainActivity sends to the comments screen.
     */
    private fun openComments(position: Int) {
        val intent = Intent(this@MoviesDetailsActivity, CommentsActivity::class.java)
        intent.putExtra("traktid", moviesList[position].trakt)
        intent.putExtra("image", moviesList[position].image)
        intent.putExtra("title", moviesList[position].title)
        startActivity(intent)
    }


    inner class MyPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return moviesList.size
        }

        override fun getItem(position: Int): Fragment? {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the position
            // and keeps the created fragments in the fragment manager.
            return MovieDetailsFragment().newInstance(moviesList[position])
        }

        override fun getPageTitle(position: Int): CharSequence {
            return "Page " + position
        }

    }

}
