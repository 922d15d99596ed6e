package com.jalvoria.watchout.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every method returns an unexecuted Retrofit Call, and page and limit are sent as strings.
 * Seasons arrive as one JSON object; every other endpoint returns a JSON array.
 */
interface APIService {
    @GET("WOT_PROD_getMoviesByType")
    fun getMoviesByType(
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Call<JsonArray>


    @GET("WOT_PROD_getShowsByType")
    fun getShowsByType(
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Call<JsonArray>


    @GET("WOT_PROD_getCastByType")
    fun getCast(
        @Query("type") type: String,
        @Query("element_id") element_id: String
    ): Call<JsonArray>


    @GET("WOT_PROD_getShowSeasonsByShowId")
    fun getSeasonsByShow(
        @Query("show_id") show_id: String
    ): Call<JsonObject>


    @GET("WOT_PROD_searchMoviesByQuery")
    fun searchMovies(
        @Query("query") query: String
    ): Call<JsonArray>


    @GET("WOT_PROD_searchShowByQuery")
    fun searchShows(
        @Query("query") query: String
    ): Call<JsonArray>
}
