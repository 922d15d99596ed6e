/*
 * Declares the Retrofit interface for the backend's movie and show endpoints; each method turns
 * its arguments into query parameters and returns an unexecuted Call that the caller must execute
 * or enqueue, with the body left as raw Gson JSON.
 */
package com.jalvoria.watchout.network

import com.cynelin.merchantapp.network.EndPoints
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface APIService {
    /**
     * Page and limit are sent as strings, so callers format the numbers themselves.
     */
    @GET(EndPoints.MOVIES_BY_TYPE)
    fun getMoviesByType(
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Call<JsonArray>


    @GET(EndPoints.SHOWS_BY_TYPE)
    fun getShowsByType(
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Call<JsonArray>


    @GET(EndPoints.GET_CAST)
    fun getCast(
        @Query("type") type: String,
        @Query("element_id") element_id: String
    ): Call<JsonArray>


    /**
     * Unlike the other calls, this one returns a JSON object rather than an array.
     */
    @GET(EndPoints.SEASONS_BY_SHOW)
    fun getSeasonsByShow(
        @Query("show_id") show_id: String
    ): Call<JsonObject>


    @GET(EndPoints.SEARCH_MOVIES)
    fun searchMovies(
        @Query("query") query: String
    ): Call<JsonArray>


    @GET(EndPoints.SEARCH_SHOWS)
    fun searchShows(
        @Query("query") query: String
    ): Call<JsonArray>
}
