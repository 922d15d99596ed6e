/*
 * Shows the details of one show that arrives through the fragment arguments: a cover image, text
 * fields, a bottom sheet, a horizontal cast list and two linked tab rows for seasons and episodes.
 * initialization reads the show, wires the sheet and the cast list, starts the seasons and cast
 * requests, and attaches the tab listeners. The seasons callback fills seasonsList and builds the
 * season tabs. Picking a season rebuilds the episode tabs from that list, so every tab handler
 * indexes seasonsList by tab position. Click handlers open the trailer or IMDb pages, or subscribe
 * to a messaging topic named by the show's trakt id.
 */
package com.jalvoria.watchout.fragments.shows

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.jalvoria.watchout.R
import com.jalvoria.watchout.adapters.AdapterCast
import com.jalvoria.watchout.base.BaseFragment
import com.jalvoria.watchout.callbacks.OnCastListListener
import com.jalvoria.watchout.callbacks.OnSeasonsEpisodeListener
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.models.ModelCast
import com.jalvoria.watchout.models.ModelSeason
import com.jalvoria.watchout.network.APICalls
import com.jalvoria.watchout.utils.AppUtils
import com.jalvoria.watchout.utils.Constants
import com.jalvoria.watchout.utils.Logger

import kotlinx.android.synthetic.main.fragment_show_details.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class ShowDetailsFragment : BaseFragment() {
    /**
     * Stays null until initialization builds it from rlBottom.
     */
    var sheetBehavior: BottomSheetBehavior<*>? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: AdapterCast
    lateinit var show: ListItemCommon
    /**
     * Pattern for the next episode's first_aired value. The 'T' and 'Z' are quoted literals, so
     * getSeasons has to set UTC on the parser itself.
     */
    var DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * Holds one entry per season tab, in tab order. Each entry's modelEpisodes is indexed by the
     * episode tab position.
     */
    var seasonsList = ArrayList<ModelSeason>()
    /**
     * The same list instance is handed to AdapterCast. getCast clears and refills it in place
     * instead of reassigning it, then notifies that adapter.
     */
    var castList = ArrayList<ModelCast>()

    /**
     * The show is stored under the key "show", which initialization reads back. Because this is an
     * instance method, the caller needs some instance to call it on.
     */
    fun newInstance(show: ListItemCommon): ShowDetailsFragment {
        val fragmentFirst = ShowDetailsFragment()
        val args = Bundle()
        args.putSerializable("show", show)
        fragmentFirst.arguments = args
        return fragmentFirst
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_show_details
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initialization() {

        // If the fragment was created without the "show" argument, this cast throws.
        show = arguments?.getSerializable("show") as ListItemCommon

        // The load is skipped for an empty image string. Every "w500" substring in the URL is
        // swapped for "original", and URLs without it load unchanged.
        if (show.image != "") {
            Glide.with(this).load(show.image.replace("w500", "original"))
                .dontTransform().placeholder(R.drawable.bg_placeholder).into(imgCover)
        }

        txtOverview.text = show.overview
        txtTitle.text = show.title
        // For example, a rating of 8.5 and a certification of TV-MA give "8.5 | TV-MA".
        txtDetails.text = "${show.rating} | ${show.certification}"

        // Initialise bottom sheet and add callback
        sheetBehavior = BottomSheetBehavior.from(rlBottom)

        sheetBehavior?.apply {
            setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    when (newState) {
                        // The arrow points up when the sheet is down and down when it is open.
                        // Other states keep the last icon.
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            imgExpand.setImageResource(R.drawable.icon_up)
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            imgExpand.setImageResource(R.drawable.icon_down)
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The dim layer's alpha follows the offset only below 0.7. An offset of 0.5
                    // gives alpha 0.5, while 0.9 leaves the last value set below 0.7.
                    if (slideOffset < 0.7)
                        viewLayer.alpha = slideOffset
                }
            })
        }

        // Horizontal and not reversed, so the first cast member sits at the left edge.
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerViewCast.layoutManager = linearLayoutManager
        adapter = AdapterCast(activity as Context, castList, "show", this)
        mRecyclerViewCast.setHasFixedSize(true)
        mRecyclerViewCast.adapter = adapter

        // Both requests run at once and each one hides rlLoader when it ends, so the loader can
        // vanish while the other request is still pending.
        getSeasons()
        getCast()

        // On a season change this rebuilds the episode tabs, shows episode 0, moves the episode
        // row back to its first tab and restyles both rows.
        tabsSeasons.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabPos = tabsSeasons.selectedTabPosition
                displaySeasonOverview(tabPos)
                displayEpisodeOverview(tabPos, 0)
                tabsEpisode.setScrollPosition(0, 0f, true)
                tabsEpisode.scrollX = tabsEpisode.width
                tabsEpisode.getTabAt(0)?.select()
                changeSelectedSeasonBg(tabsSeasons.selectedTabPosition)

                // This has to run before changeSelectedEpisodeBg, because that method only
                // restyles tabs that already carry a custom view. displaySeasonOverview has just
                // replaced the episode tabs with plain ones.
                setTabSelectedEpisodes(0)
                changeSelectedEpisodeBg(0)
            }
        })

        tabsEpisode.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The season position is read from tabsSeasons, so the episode index always refers
                // to the season currently shown.
                val tabPos = tabsSeasons.selectedTabPosition
                val tabPosEpisode = tabsEpisode.selectedTabPosition

                displayEpisodeOverview(tabPos, tabPosEpisode)

                changeSelectedEpisodeBg(tabsEpisode.selectedTabPosition)
            }
        })

    }

    fun getSeasons() {
        rlLoader?.visibility = View.VISIBLE
        val apiCalls = APICalls()
        apiCalls.getSeasonsEpisodes(show.trakt, object : OnSeasonsEpisodeListener {
            override fun onSeasonsList(modelSeasons: ArrayList<ModelSeason>, nextEpisode: JsonObject) {

                // When the response has no first_aired, the next-episode label is hidden.
                if (nextEpisode.has("first_aired")) {
                    val dateFormat = SimpleDateFormat(DATEFORMAT)
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // The string is parsed as UTC. formatter below has no time zone set, so the
                    // text shows the device's default zone. A value that does not match DATEFORMAT
                    // makes parse throw.
                    val myDate = dateFormat.parse(nextEpisode["first_aired"].asString)
                    val cs = Calendar.getInstance()
                    cs.time = myDate
                    val formatter = SimpleDateFormat("MMM dd, hh:mm a")

                    txtNextEpisode?.text = "Next Episode@${formatter.format(cs.time)}"
                    txtNextEpisode?.visibility = View.VISIBLE

                    val animSlide_right_to_left = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left)
                    txtNextEpisode?.animation = animSlide_right_to_left

                } else
                    txtNextEpisode?.visibility = View.GONE

                // The previous seasons are replaced, not merged.
                seasonsList.clear()
                seasonsList.addAll(modelSeasons)
                rlLoader?.visibility = View.GONE
                Logger.log("Seasons: ${modelSeasons.size}")

                // One tab per season, numbered by list position rather than by any field of the
                // model. Three seasons give SEASON #1 to #3, and an empty list gives no tabs
                // because 0..-1 is empty.
                for (i in 0..modelSeasons.size - 1) {
                    tabsSeasons?.addTab(tabsSeasons.newTab().setText("SEASON #${i + 1}"))
                }
                // This guard keeps index 0 from being read when the show has no seasons.
                if (modelSeasons.size != 0) {
                    displaySeasonOverview(0)
                    setTabSelectedSeasons(0, "SEASON #1")
                    // This guard skips the episode text and styling when the first season has no
                    // episodes.
                    if (modelSeasons[0].modelEpisodes.size != 0) {
                        displayEpisodeOverview(0, 0)
                        setTabSelectedEpisodes(0)
                    }
                }
            }

            override fun onError(error: String) {
                rlLoader?.visibility = View.GONE
                Log.e("TredingMovies", error)
                activity?.let { AppUtils.showToast(it, error) }
            }
        })
    }

    fun getCast() {
        rlLoader?.visibility = View.VISIBLE
        val apiCalls = APICalls()
        apiCalls.getCast("show", show.trakt, object : OnCastListListener {
            override fun onCastList(modelCasts: ArrayList<ModelCast>) {
                // The loader is hidden before the list is refreshed. The refreshed list then
                // redraws through the adapter built in initialization.
                rlLoader?.visibility = View.GONE
                castList.clear()
                castList.addAll(modelCasts)
                adapter.notifyDataSetChanged()
            }

            override fun onError(error: String) {
                rlLoader?.visibility = View.GONE
                Log.e("TredingMovies", error)
                activity?.let { AppUtils.showToast(it, error) }
            }
        })
    }

    /**
     * position must be a valid index into seasonsList. The season's episode tabs are removed and
     * rebuilt, so any custom styling on them is lost.
     */
    fun displaySeasonOverview(position: Int) {
        txtOverviewSeason?.text = seasonsList[position].overview
        tabsEpisode?.removeAllTabs()

        for (i in 0..seasonsList[position].modelEpisodes.size - 1) {
            tabsEpisode?.addTab(tabsEpisode.newTab().setText("EPISODE #${i + 1}"))
        }
    }

    /**
     * seasonPos must be a valid index. An out-of-range epiPos returns early and leaves the
     * previous episode's text on screen.
     */
    fun displayEpisodeOverview(seasonPos: Int, epiPos: Int) {
        // A season may have no episodes yet
        if (epiPos >= seasonsList[seasonPos].modelEpisodes.size) return

        txtOverviewEpisode?.text = seasonsList[seasonPos].modelEpisodes[epiPos].overview
        txtTitleEpisode?.text = seasonsList[seasonPos].modelEpisodes[epiPos].title
    }

    /**
     * Gives every season tab a newly inflated selected or unselected layout, labelled by its
     * position. It only affects tabs that already exist, so it runs after the tabs are added. The
     * label comes from the index, not from txtTab.
     */
    fun setTabSelectedSeasons(position: Int, txtTab: String) {
        if (tabsSeasons != null) {
            for (i in 0..tabsSeasons.tabCount - 1) {
                val tabOne = tabsSeasons!!.getTabAt(i)
                if (position == i) {
                    val v = LayoutInflater.from(activity).inflate(R.layout.item_selected_tab, null)
                    val tv = v.findViewById<TextView>(R.id.txtTab)
                    tv.text = "SEASON #${i + 1}"
                    tabOne!!.customView = v
                } else {
                    val v = LayoutInflater.from(activity).inflate(R.layout.item_not_selected_tab, null)
                    val tv = v.findViewById<TextView>(R.id.txtTab)
                    tv.text = "SEASON #${i + 1}"
                    tabOne!!.customView = v
                }
            }
        }
    }

    /**
     * Same scheme as setTabSelectedSeasons, applied to the episode tabs of the current season.
     */
    fun setTabSelectedEpisodes(position: Int) {
        if (tabsEpisode != null) {
            for (i in 0..tabsEpisode.tabCount - 1) {
                val tabOne = tabsEpisode!!.getTabAt(i)
                if (position == i) {
                    val v = LayoutInflater.from(activity).inflate(R.layout.item_selected_tab, null)
                    val tv = v.findViewById<TextView>(R.id.txtTab)
                    tv.text = "EPISODE #${i + 1}"
                    tabOne!!.customView = v
                } else {
                    val v = LayoutInflater.from(activity).inflate(R.layout.item_not_selected_tab, null)
                    val tv = v.findViewById<TextView>(R.id.txtTab)
                    tv.text = "EPISODE #${i + 1}"
                    tabOne!!.customView = v
                }
            }
        }
    }

    /**
     * Only recolours existing custom views and skips tabs without one. Selected tabs get
     * bg_selected with white text, and all others get bg_not_selected with black text. It expects
     * the layouts to contain rl_main and txtTab.
     */
    fun changeSelectedSeasonBg(position: Int) {
        for (i in 0..tabsSeasons.tabCount - 1) {
            val tabOne = tabsSeasons!!.getTabAt(i)
            val v = tabOne?.customView
            if (v != null) {
                val rl_main = v.findViewById<RelativeLayout>(R.id.rl_main)
                val txtTab = v.findViewById<TextView>(R.id.txtTab)
                if (position == i) {
                    rl_main.setBackgroundResource(R.drawable.bg_selected)
                    txtTab.setTextColor(Color.WHITE)
                } else {
                    rl_main.setBackgroundResource(R.drawable.bg_not_selected)
                    txtTab.setTextColor(Color.BLACK)
                }
            }
        }
    }

    /**
     * Episode counterpart of changeSelectedSeasonBg, with the same colours and the same skip for
     * tabs lacking a custom view.
     */
    fun changeSelectedEpisodeBg(position: Int) {
        for (i in 0..tabsEpisode.tabCount - 1) {
            val tabOne = tabsEpisode!!.getTabAt(i)
            val v = tabOne?.customView
            if (v != null) {
                val rl_main = v.findViewById<RelativeLayout>(R.id.rl_main)
                val txtTab = v.findViewById<TextView>(R.id.txtTab)
                if (position == i) {
                    rl_main.setBackgroundResource(R.drawable.bg_selected)
                    txtTab.setTextColor(Color.WHITE)
                } else {
                    rl_main.setBackgroundResource(R.drawable.bg_not_selected)
                    txtTab.setTextColor(Color.BLACK)
                }
            }
        }
    }

    override fun registerListeners() {
        super.registerListeners()
        rlTrailer.setOnClickListener {
            openTrailer()
        }
        txtIMDb.setOnClickListener {
            openIMDb()
        }
        rlSubscribe.setOnClickListener {
            subscribeToShow()
        }
    }

    private fun subscribeToShow() {
        val firebaseMessaging = FirebaseMessaging.getInstance()

        // The topic name is the show's trakt id. Each tap subscribes again, and the toast below
        // appears without waiting for the asynchronous result.
        firebaseMessaging.subscribeToTopic(show.trakt)
        Logger.log("Subscribed to ${show.trakt} topic")

        val anim: Animation = AnimationUtils.loadAnimation(activity, R.anim.shaking)
        imgSubscribe.startAnimation(anim)

        AppUtils.showToast(activity, "You will receive notification for all updates on ${show.title}")
    }

    private fun openTrailer() {
        try {
            // The trailer URL opens in any app that handles ACTION_VIEW. If none is installed, a
            // toast is shown instead of crashing.
            val uri: Uri = Uri.parse(show.trailer)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }
    }

    private fun openIMDb() {
        try {
            // The page URL is Constants.IMDbUrl with the show's imdb id appended directly.
            val uri: Uri = Uri.parse(Constants.IMDbUrl + show.imdb)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }
    }

    /**
     * position indexes castList, and the cast member's IMDb id is appended to
     * Constants.IMDbUrlCast.
     */
    fun openIMDbCast(position: Int) {
        try {
            val uri: Uri = Uri.parse(Constants.IMDbUrlCast + castList[position].IMDb)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }
    }


    /**
     * Runs the base loading behaviour and then also shows this fragment's rlLoader overlay.
     */
    override fun showLoading() {
        super.showLoading()
        rlLoader.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super.hideLoading()
        rlLoader.visibility = View.GONE
    }

}
