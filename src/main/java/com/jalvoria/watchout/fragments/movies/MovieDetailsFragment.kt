/*
 * Shows one movie's details screen. It reads a serialized ListItemCommon from the fragment
 * arguments and fills the cover, texts and formatted release date. It then attaches a bottom sheet
 * whose slide dims an overlay, and loads the cast into a horizontal list through APICalls.
 * initialization and registerListeners both call requireView, so they only work once the view
 * exists, and initialization must run before any click or network callback because movie and
 * adapter are lateinit. Clicks open trailer or IMDb pages through ACTION_VIEW intents, and
 * subscribing registers a Firebase topic named after the movie's trakt value.
 */
package com.jalvoria.watchout.fragments.movies

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvoria.watchout.R
import com.jalvoria.watchout.adapters.AdapterCast
import com.jalvoria.watchout.base.BaseFragment
import com.jalvoria.watchout.callbacks.OnCastListListener
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.models.ModelCast
import com.jalvoria.watchout.network.APICalls
import com.jalvoria.watchout.utils.AppUtils
import com.jalvoria.watchout.utils.Constants
import com.jalvoria.watchout.utils.Logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class MovieDetailsFragment : BaseFragment(){
    lateinit var movie: ListItemCommon
    lateinit var adapter: AdapterCast
    lateinit var linearLayoutManager: LinearLayoutManager
    var DATEFORMAT = "yyyy-MM-dd"
    /**
     * This same list instance is handed to AdapterCast, and getCast clears and refills it in place
     * rather than replacing it, so the adapter shows the new items after notifyDataSetChanged.
     */
    var castList: ArrayList<ModelCast> = ArrayList()
    var sheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Being a member, this needs an existing instance to call it; it returns a new fragment
     * carrying the movie under the "movie" key that initialization reads back.
     */
    fun newInstance(movie: ListItemCommon): MovieDetailsFragment {
        val fragmentFirst = MovieDetailsFragment()
        val args = Bundle()
        args.putSerializable("movie", movie)
        fragmentFirst.arguments = args
        return fragmentFirst
    }

    override fun initialization() {
        // The nullable result is cast to a non-null type, so a missing arguments bundle or "movie"
        // entry throws here.
        movie = arguments?.getSerializable("movie") as ListItemCommon
        linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCast).layoutManager = linearLayoutManager
        adapter =AdapterCast(activity as Context, castList,"movie", this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCast).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCast).adapter = adapter

        Log.e("movies", movie.title)
        // An empty image string skips loading; otherwise the "w500" path segment is swapped, so
        // .../w500/abc.jpg is fetched as .../original/abc.jpg.
        if(movie.image != "") Glide.with(this).load(movie.image.replace("w500","original")).dontTransform().placeholder(R.drawable.bg_placeholder).into(requireView().findViewById<ImageView>(R.id.imgCover))
        requireView().findViewById<TextView>(R.id.txtOverview).text = movie.overview
        requireView().findViewById<TextView>(R.id.txtTitle).text = movie.title
        requireView().findViewById<TextView>(R.id.txtDetails).text = "${movie.rating} | ${movie.certification} | ${movie.runtime}Min"

        // Parsing and formatting share the UTC zone so the calendar day does not shift;
        // "2019-03-05" is shown as "Release Date 05 Mar,2019" in an English locale, and a value
        // not matching yyyy-MM-dd makes parse throw ParseException.
        var sdf = SimpleDateFormat(DATEFORMAT)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        var myDate = sdf.parse(movie.released)
        val c = Calendar.getInstance()
        c.time = myDate
        var formatter = SimpleDateFormat("dd MMM,yyyy")
        formatter.timeZone = sdf.timeZone
        requireView().findViewById<TextView>(R.id.txtNextEpisode)?.text = "Release Date " + formatter.format(c.time)

        requireView().findViewById<TextView>(R.id.txtNextEpisode)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtNextEpisode)?.animation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left)

        // rlBottom must carry a BottomSheetBehavior in the layout, otherwise from throws
        // IllegalArgumentException.
        sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<RelativeLayout>(R.id.rlBottom))
        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Only the expanded and collapsed states swap the arrow icon; dragging, settling and
            // hidden leave it unchanged.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED ->
                        requireView().findViewById<ImageView>(R.id.imgExpand).setImageResource(R.drawable.icon_down)
                    BottomSheetBehavior.STATE_COLLAPSED ->
                        requireView().findViewById<ImageView>(R.id.imgExpand).setImageResource(R.drawable.icon_up)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The overlay alpha follows the offset only below 0.7, for example 0.5 gives alpha
                // 0.5; past that, it keeps the last value set below the threshold.
                if (slideOffset < 0.7)
                {
                    requireView().findViewById<View>(R.id.viewLayer).alpha = slideOffset

                }
            }
        })
        getCast()
    }

    fun getCast()
    {
        // The loader is shown before the request and hidden again in both callbacks.
        requireView().findViewById<RelativeLayout>(R.id.rlLoader)?.visibility = View.VISIBLE
        // The request is keyed by the media type "movie" and the movie's trakt value.
        APICalls().getCast("movie", movie.trakt ,object : OnCastListListener {
            override fun onCastList(modelCasts: ArrayList<ModelCast>) {
                // The callbacks use view? instead of requireView, so a response arriving after the
                // view is destroyed does not throw.
                view?.findViewById<RelativeLayout>(R.id.rlLoader)?.visibility = View.GONE
                castList.clear()
                castList.addAll(modelCasts)
                adapter.notifyDataSetChanged()
            }

            override fun onError(error: String) {
                view?.findViewById<RelativeLayout>(R.id.rlLoader)?.visibility = View.GONE
                Log.e("TredingMovies", error)
                activity?.let { AppUtils.showToast(it, error) }
            }

        })
    }

    override fun registerListeners() {
        super.registerListeners()
        requireView().findViewById<RelativeLayout>(R.id.rlTrailer).setOnClickListener {
            openTrailer()
        }
        requireView().findViewById<TextView>(R.id.txtIMDb).setOnClickListener {
            openIMDb()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlSubscribe).setOnClickListener {
            subscribeToMovie()
        }
    }

    private fun subscribeToMovie() {
        // The topic is the movie's trakt value, so subscribing again to the same movie targets the
        // same topic.
        val topic = movie.trakt
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
        Logger.log("Subscribed to $topic topic")

        val shake = AnimationUtils.loadAnimation(activity, R.anim.shaking)
        requireView().findViewById<ImageView>(R.id.imgSubscribe).startAnimation(shake)
        AppUtils.showToast(activity, "You will receive notification for all updates on " + movie.title)
    }

    private fun openTrailer() {
        try {
            // Only a missing handler activity is caught, and the toast is the only feedback the
            // user gets.
            val mMovieTrailer = Uri.parse(movie.trailer)
            val trailer = Intent(Intent.ACTION_VIEW, mMovieTrailer)
            startActivity(trailer)
        } catch (p: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }

    }

    private fun openIMDb() {
        try {
            // The page address is Constants.IMDbUrl followed directly by the movie's imdb value.
            val mMovieIMDb = Uri.parse(Constants.IMDbUrl + movie.imdb)
            val imdb = Intent(Intent.ACTION_VIEW, mMovieIMDb)
            startActivity(imdb)
        } catch (p: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }

    }

    fun openIMDbCast(pos: Int) {
        try {
            // pos indexes castList; a position outside it throws IndexOutOfBoundsException, which
            // this catch does not handle.
            val mMovieIMDb = Uri.parse(Constants.IMDbUrlCast + castList.get(pos).IMDb)
            val imdb = Intent(Intent.ACTION_VIEW, mMovieIMDb)
            startActivity(imdb)
        } catch (p: ActivityNotFoundException) {
            AppUtils.showToast(activity, "Activity Not Found")
        }

    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_movies_details
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun showLoading() {
        super.showLoading()
        // This toggles the same rlLoader that getCast uses, but through requireView, so it throws
        // if called while no view exists.
        requireView().findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super.hideLoading()
        requireView().findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
    }
}
