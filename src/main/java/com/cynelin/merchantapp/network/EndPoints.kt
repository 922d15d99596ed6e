/*
 * Holds compile-time string constants: a web-service URL, a tag string, and six named operation
 * strings covering shows, movies, cast, searches and show seasons.
 */
package com.cynelin.merchantapp.network

/*
* All End Points
* */
object EndPoints {

    const val WEBSERVICE_URL = "https://api.webservice.example/production/"
    const val TAG = "WatchOut"

    const val SHOWS_BY_TYPE = "WOT_PROD_getShowsByType"
    const val MOVIES_BY_TYPE = "WOT_PROD_getMoviesByType"
    const val GET_CAST = "WOT_PROD_getCastByType"
    const val SEARCH_MOVIES = "WOT_PROD_searchMoviesByQuery"
    const val SEARCH_SHOWS = "WOT_PROD_searchShowByQuery"
    const val SEASONS_BY_SHOW = "WOT_PROD_getShowSeasonsByShowId"
}
