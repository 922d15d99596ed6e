package com.jalvoria.watchout.fragments.shows

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import com.jalvoria.watchout.R
import com.jalvoria.watchout.activities.ShowDetailsActivity
import com.jalvoria.watchout.adapters.ShowsListAdapter
import com.jalvoria.watchout.base.BaseFragment
import com.jalvoria.watchout.callbacks.OnShowsListListener
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.network.APICalls
import com.jalvoria.watchout.utils.AppUtils

/**
 * Rows of shows: page 1 of the "type" argument's list, or the results for the "query" argument
 * when it is given. MoviesListFragment does the same for movies.
 */
open class ShowsListFragment : BaseFragment(), OnShowsListListener {

    var list = ArrayList<ListItemCommon>()
    lateinit var adapter: ShowsListAdapter

    override fun getLayoutID(): Int {
        return R.layout.fragment_list
    }

    override fun initialization() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        // The adapter keeps this same list, so results replace its contents.
        adapter = ShowsListAdapter(activity as Context, list, this)
        recyclerView.adapter = adapter

        showLoading()
        val query = arguments?.getString("query")
        if (query != null) search(query) else load(arguments?.getString("type") ?: "")
    }

    open fun load(type: String) {
        APICalls().getShowsListByType(type, "1", this)
    }

    open fun search(query: String) {
        APICalls().searchShows(query, this)
    }

    override fun onTrendingShowsList(trendingShows: ArrayList<ListItemCommon>) {
        hideLoading()
        list.clear()
        list.addAll(trendingShows)
        adapter.notifyDataSetChanged()
    }

    override fun onShowsSearchList(shows: ArrayList<ListItemCommon>) {
        onTrendingShowsList(shows)
    }

    override fun onError(message: String) {
        hideLoading()
        activity?.let { AppUtils.showToast(it, message) }
    }

    /**
     * Opens the details pages of the whole list at position.
     */
    open fun openDetailsPage(position: Int) {
        openDetailsPage(ShowDetailsActivity::class.java, "shows", position)
    }

    fun openDetailsPage(detailsActivity: Class<*>, listName: String, position: Int) {
        val intent = Intent(activity, detailsActivity)
        intent.putParcelableArrayListExtra(listName, list)
        intent.putExtra("pos", position)
        startActivity(intent)
    }

    override fun showLoading() {
        super.showLoading()
        requireView().findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        super.hideLoading()
        // An answer can come after the list has left the screen and its view is gone.
        view?.findViewById<RelativeLayout>(R.id.rlLoader)?.visibility = View.GONE
    }
}
