/*
 * Fetches movies instead of shows while keeping ShowsListFragment's grid, loader and argument
 * handling. load and search call the movie endpoints. Both movie callbacks pass their results to
 * onTrendingShowsList, which hides the loader, replaces the shared list and refreshes the adapter.
 * A tap opens MoviesDetailsActivity with the list under "movies".
 */
package com.jalvoria.watchout.fragments.movies

import com.jalvoria.watchout.activities.MoviesDetailsActivity
import com.jalvoria.watchout.callbacks.OnMoviesListListener
import com.jalvoria.watchout.fragments.shows.ShowsListFragment
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.network.APICalls

/**
 * Rows of movies, shown and opened as ShowsListFragment shows and opens shows.
 */
class MoviesListFragment : ShowsListFragment(), OnMoviesListListener {

    override fun load(type: String) {
        APICalls().getMoviesListByType(type, "1", this)
    }

    override fun search(query: String) {
        APICalls().searchMovies(query, this)
    }

    override fun onTrendingMoviesList(trendingMovies: ArrayList<ListItemCommon>) {
        onTrendingShowsList(trendingMovies)
    }

    override fun onMoviesSearchList(movies: ArrayList<ListItemCommon>) {
        onTrendingShowsList(movies)
    }

    override fun openDetailsPage(position: Int) {
        openDetailsPage(MoviesDetailsActivity::class.java, "movies", position)
    }
}
