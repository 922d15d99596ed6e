/*
 * Fetches lists of movies, shows, cast members and seasons from a remote JSON service through
 * Retrofit and turns each response into the app's model objects. Each public method builds an
 * APIService from AppClient.client, starts an asynchronous call with enqueue and returns at once,
 * and the result arrives later on the listener passed in. Inside each callback the status code
 * picks the path. A 200 with a body is parsed item by item and delivered as one list, 401 becomes
 * "Auth Failed", and any other code or a transport failure becomes "Something went wrong". The
 * class keeps no state between calls, so the methods can be called in any order.
 */
package com.jalvoria.watchout.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvoria.watchout.callbacks.OnCastListListener
import com.jalvoria.watchout.callbacks.OnMoviesListListener
import com.jalvoria.watchout.callbacks.OnSeasonsEpisodeListener
import com.jalvoria.watchout.callbacks.OnShowsListListener
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.models.ModelCast
import com.jalvoria.watchout.models.ModelEpisode
import com.jalvoria.watchout.models.ModelSeason
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields, and every method creates its own service proxy and callback, so one instance
 * can start several requests without them sharing anything.
 */
class APICalls {

    /**
     * Requests one page of movies for the given type and hands the parsed list to
     * onTrendingMoviesList. Both type and page are passed on as text without checks, and an empty
     * result array yields an empty list rather than an error.
     */
    fun getMoviesListByType(type:String,page:String, onMoviesListListener: OnMoviesListListener) {
        // The proxy is created anew on every call from the Retrofit instance that AppClient.client
        // returns.
        val apiService = AppClient.client.create(APIService::class.java)
        // The third argument is fixed at "30" for every page, so callers can choose only type and
        // page.
        val call = apiService.getMoviesByType(type,page,"30")

        // Get response
        call.enqueue(object : Callback<JsonArray> {
            // Retrofit calls this for any HTTP response, error codes included, so the status split
            // below happens here and not in onFailure.
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {

                // Only 200 and 401 are told apart, so a 404 or a 500 both fall to else and get the
                // generic message. A 200 whose body is null enters the first branch and calls no
                // listener method.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataArray = response.body()

                            //List Item Common
                            val listItems = ArrayList<ListItemCommon>()

                            //Looping through Array
                            for (i in 0..dataArray.size() - 1) {

                                //MAin Data Object
                                val itemObject = dataArray[i].asJsonObject

                                //Get Data Objects
                                val title = if (itemObject["title"].isJsonNull) "" else itemObject["title"].asString
                                // Each top-level key read in this block must be present in the
                                // item, because only an explicit JSON null is replaced. Here a
                                // null ids becomes an empty object so that the imdb and trakt
                                // lookups below still return "".
                                val ids  = if (itemObject["ids"].isJsonNull) JsonObject() else itemObject["ids"].asJsonObject
                                // asString turns numeric JSON values into text, so a year of 2019
                                // is stored as "2019" and a rating of 7.5 as "7.5". JSON null
                                // becomes the empty string.
                                val year  = if (itemObject["year"].isJsonNull) "" else itemObject["year"].asString
                                val rating  = if (itemObject["rating"].isJsonNull) "" else itemObject["rating"].asString
                                val overview  = if (itemObject["overview"].isJsonNull) "" else itemObject["overview"].asString
                                val released  = if (itemObject["released"].isJsonNull) "" else itemObject["released"].asString
                                val runtime  = if (itemObject["runtime"].isJsonNull) "" else itemObject["runtime"].asString
                                val trailer  = if (itemObject["trailer"].isJsonNull) "" else itemObject["trailer"].asString
                                // genres stays a JsonArray here and is stored below as its JSON
                                // text, such as ["drama","action"]. A JSON null gives "[]".
                                val genres  = if (itemObject["genres"].isJsonNull) JsonArray() else itemObject["genres"].asJsonArray
                                val certification  = if (itemObject["certification"].isJsonNull) "" else itemObject["certification"].asString
                                val image  = if (itemObject["image"].isJsonNull) "" else itemObject["image"].asString

                                //Getting data from ids JSonObject
                                val imdb = if (ids["imdb"] == null || ids["imdb"].isJsonNull) "" else ids["imdb"].asString
                                // Unlike the item's own fields, keys inside ids are checked for
                                // absence as well as for JSON null. An ids object without trakt
                                // therefore still yields "", and the whole ids object is also kept
                                // as JSON text in the model.
                                val trakt = if (ids["trakt"] == null || ids["trakt"].isJsonNull) "" else ids["trakt"].asString

                                //Add those Objects as our Model ListItemCommon Model
                                listItems.add(
                                    ListItemCommon(
                                        title,
                                        year,
                                        rating,
                                        overview,
                                        released,
                                        runtime,
                                        trailer,
                                        certification,
                                        image,
                                        ids.toString(),
                                        genres.toString(),
                                        imdb,
                                        trakt
                                    )
                                )
                            }

                            //Deliver list to listener
                            onMoviesListListener.onTrendingMoviesList(listItems)
                        }
                    }

                    // 401 is the only status with its own message, and every other non-200 code
                    // ends in the else branch below.
                    401 -> {
                        //Auth Error
                        onMoviesListListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onMoviesListListener.onError("Something went wrong")
                    }
                }

            }

            // Called when no HTTP response was obtained, such as on a connection error, or when
            // the body could not be converted. The Throwable is dropped, so the listener gets the
            // same text as for an unexpected status.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                //Error
                onMoviesListListener.onError("Something went wrong")
            }

        })
    }

    /**
     * Shows counterpart of getMoviesListByType, with the same parsing and status handling. The
     * list goes to onTrendingShowsList on OnShowsListListener.
     */
    fun getShowsListByType(type:String,page:String, onShowsListListener: OnShowsListListener) {
        val apiService = AppClient.client.create(APIService::class.java)
        // Sends the same fixed "30" third argument as the movies request, with type and page
        // passed through unchanged.
        val call = apiService.getShowsByType(type,page,"30")

        // Get response
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {

                // Same split as the movies callback: 200 parses, 401 reports auth, anything else
                // is generic.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataArray = response.body()

                            //List Item Common
                            val listItems = ArrayList<ListItemCommon>()

                            //Looping through Array
                            for (i in 0..dataArray.size() - 1) {

                                //MAin Data Object
                                val itemObject = dataArray[i].asJsonObject

                                //Get Data Objects
                                val title = if (itemObject["title"].isJsonNull) "" else itemObject["title"].asString
                                // Field for field this parsing matches getMoviesListByType,
                                // searchMovies and searchShows, so a change to one field read
                                // usually has to be made in all four.
                                val ids  = if (itemObject["ids"].isJsonNull) JsonObject() else itemObject["ids"].asJsonObject
                                val year  = if (itemObject["year"].isJsonNull) "" else itemObject["year"].asString
                                val rating  = if (itemObject["rating"].isJsonNull) "" else itemObject["rating"].asString
                                val overview  = if (itemObject["overview"].isJsonNull) "" else itemObject["overview"].asString
                                val released  = if (itemObject["released"].isJsonNull) "" else itemObject["released"].asString
                                val runtime  = if (itemObject["runtime"].isJsonNull) "" else itemObject["runtime"].asString
                                val trailer  = if (itemObject["trailer"].isJsonNull) "" else itemObject["trailer"].asString
                                val genres  = if (itemObject["genres"].isJsonNull) JsonArray() else itemObject["genres"].asJsonArray
                                val certification  = if (itemObject["certification"].isJsonNull) "" else itemObject["certification"].asString
                                val image  = if (itemObject["image"].isJsonNull) "" else itemObject["image"].asString

                                //Getting data from ids JSonObject
                                val imdb = if (ids["imdb"] == null || ids["imdb"].isJsonNull) "" else ids["imdb"].asString
                                // Each item becomes one ListItemCommon in array order, so list
                                // positions match the server's order.
                                val trakt = if (ids["trakt"] == null || ids["trakt"].isJsonNull) "" else ids["trakt"].asString

                                //Add those Objects as our Model ListItemCommon Model
                                listItems.add(
                                    ListItemCommon(
                                        title,
                                        year,
                                        rating,
                                        overview,
                                        released,
                                        runtime,
                                        trailer,
                                        certification,
                                        image,
                                        ids.toString(),
                                        genres.toString(),
                                        imdb,
                                        trakt
                                    )
                                )
                            }

                            //Deliver list to listener
                            onShowsListListener.onTrendingShowsList(listItems)
                        }
                    }

                    // The listener's onError receives a fixed text, not the status code itself.
                    401 -> {
                        //Auth Error
                        onShowsListListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onShowsListListener.onError("Something went wrong")
                    }
                }

            }

            // Transport and conversion failures end here with the generic message.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                //Error
                onShowsListListener.onError("Something went wrong")
            }

        })
    }

    /**
     * Loads the cast for one element. type and element_id go straight to getCast, and each array
     * entry becomes a ModelCast built from the entry and its nested person object.
     */
    fun getCast(type:String,element_id:String,onCastListListener: OnCastListListener) {
        val apiService = AppClient.client.create(APIService::class.java)
        // No page or count is sent, so the whole returned array is parsed in one pass.
        val call = apiService.getCast(type,element_id)

        // Get response
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {

                // Status handling matches the list methods, with a null 200 body again delivering
                // nothing.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataArray = response.body()

                            //Cast list
                            val listCast = ArrayList<ModelCast>()

                            //Looping through Array
                            for (i in 0..dataArray.size() - 1) {

                                //MAin Data Object
                                val itemCast = dataArray[i].asJsonObject

                                // character, image and person must be present in each entry. name
                                // and ids inside person may also be absent, as the extra == null
                                // checks show.
                                val character = if (itemCast["character"].isJsonNull) "" else itemCast["character"].asString
                                val image = if (itemCast["image"].isJsonNull) "" else itemCast["image"].asString
                                // A JSON null person becomes an empty object, which then yields ""
                                // for name and for imdb through the absent-key checks.
                                val person = if (itemCast["person"].isJsonNull) JsonObject() else itemCast["person"].asJsonObject
                                val name = if (person["name"] == null || person["name"].isJsonNull) "" else person["name"].asString
                                val id = if (person["ids"] == null || person["ids"].isJsonNull) JsonObject() else person["ids"].asJsonObject
                                // Only the imdb id is kept from person.ids. For example, an entry
                                // with character "X", image null and person null becomes
                                // ModelCast("", "X", "", "").
                                val imdb = if (id["imdb"] == null || id["imdb"].isJsonNull) "" else id["imdb"].asString

                                //Add those Objects as our ModelCast Model
                                listCast.add(ModelCast(imdb, character, name, image))
                            }

                            //Deliver cast list to listener
                            onCastListListener.onCastList(listCast)
                        }
                    }

                    // 401 maps to "Auth Failed" as in the other methods.
                    401 -> {
                        //Auth Error
                        onCastListListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onCastListListener.onError("Something went wrong")
                    }
                }

            }

            // The Throwable is not passed on, only the generic text.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                //Error
                onCastListListener.onError("Something went wrong")
            }

        })
    }

    /**
     * Loads a show's seasons with their episodes in one request whose body is a JSON object rather
     * than an array. The season list and the raw next_episode object are then passed together to
     * onSeasonsList.
     */
    fun getSeasonsEpisodes(showid:String,onSeasonsEpisodeListener: OnSeasonsEpisodeListener) {
        val apiService = AppClient.client.create(APIService::class.java)
        // Only the show id is sent, so all seasons and episodes arrive in a single response.
        val dataCall = apiService.getSeasonsByShow(showid)

        // Get response
        dataCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                // A null 200 body again calls neither onSeasonsList nor onError.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataObject = response.body()

                            //Season list
                            val listSeasons = ArrayList<ModelSeason>()

                            // Each entry of seasons is later read with asJsonObject, so every
                            // entry must be a JSON object.
                            val seasonsArray = dataObject["seasons"].asJsonArray
                            // Unlike the field reads below, seasons has no null fallback. It must
                            // be present and hold a JSON array, or the Gson accessor throws inside
                            // onResponse. An ended show's next_episode is JSON null and becomes an
                            // empty object.
                            val nextEpisode = if (dataObject["next_episode"].isJsonNull) JsonObject() else dataObject["next_episode"].asJsonObject

                            //Looping through Array, starting from the second season entry
                            for (i in 1..seasonsArray.size() - 1) {

                                //MAin Data Object
                                val itemSeason = seasonsArray[i].asJsonObject

                                // These season-level names are reused inside the episode loop, but
                                // the inner vals live only in that loop's body, so the ModelSeason
                                // built after it gets these season values.
                                val ids = if (itemSeason["ids"].isJsonNull) JsonObject() else itemSeason["ids"].asJsonObject

                                val rating = if (itemSeason["rating"].isJsonNull) "" else itemSeason["rating"].asString
                                // episode_count is kept as text, such as "10" for 10. It comes
                                // from the JSON field, not from the size of episodes, so the two
                                // can differ.
                                val episode_count = if (itemSeason["episode_count"].isJsonNull) "" else itemSeason["episode_count"].asString
                                val title = if (itemSeason["title"].isJsonNull) "" else itemSeason["title"].asString
                                val overview = if (itemSeason["overview"].isJsonNull) "" else itemSeason["overview"].asString
                                // A JSON null episodes list becomes an empty array, giving a
                                // season with no ModelEpisode entries.
                                val episodes = if (itemSeason["episodes"].isJsonNull) JsonArray() else itemSeason["episodes"].asJsonArray

                                // A fresh list is made for each season, so episodes of one season
                                // never end up in the next.
                                val listEpisodes = ArrayList<ModelEpisode>()

                                // The inner i shadows the season index. With 8 episodes it runs
                                // from 0 to 7, and with an empty array the range 0..-1 does not
                                // run at all.
                                for (i in 0..episodes.size() - 1) {

                                    val itemEpisode = episodes[i].asJsonObject

                                    // Episode ids are kept only as JSON text through toString
                                    // below, with no single id pulled out as the list parsers do.
                                    val ids = if (itemEpisode["ids"].isJsonNull) JsonObject() else itemEpisode["ids"].asJsonObject
                                    val title = if (itemEpisode["title"].isJsonNull) "" else itemEpisode["title"].asString
                                    val overview = if (itemEpisode["overview"].isJsonNull) "" else itemEpisode["overview"].asString
                                    val rating = if (itemEpisode["rating"].isJsonNull) "" else itemEpisode["rating"].asString
                                    // first_aired is copied as the server sends it, with no date
                                    // parsing here.
                                    val first_aired = if (itemEpisode["first_aired"].isJsonNull) "" else itemEpisode["first_aired"].asString
                                    val runtime = if (itemEpisode["runtime"].isJsonNull) "" else itemEpisode["runtime"].asString

                                    // ModelEpisode takes its arguments in this order: ids text,
                                    // title, overview, rating, first_aired and runtime.
                                    listEpisodes.add(ModelEpisode(ids.toString(),title,overview,rating,first_aired,runtime))
                                }

                                // A seasons array of 4 entries runs the outer loop for indices 1,
                                // 2 and 3, so three ModelSeason objects are delivered. With a
                                // single entry the range 1..0 is empty and the list is empty.
                                listSeasons.add(ModelSeason(ids.toString(),rating,episode_count,title,overview,listEpisodes))

                            }

                            //Deliver seasons and next episode to listener
                            onSeasonsEpisodeListener.onSeasonsList(listSeasons,nextEpisode)
                        }
                    }

                    // Auth failures use the same message as elsewhere.
                    401 -> {
                        //Auth Error
                        onSeasonsEpisodeListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onSeasonsEpisodeListener.onError("Something went wrong")
                    }
                }

            }

            // Conversion or network failures end here, and next_episode is never delivered on this
            // path.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                //Error
                onSeasonsEpisodeListener.onError("Something went wrong")
            }

        })
    }


    /**
     * Searches movies by free text. Unlike getMoviesListByType it sends no page or count, and the
     * results go to onMoviesSearchList, so a listener can tell search results from trending
     * results by which method fires.
     */
    fun searchMovies(query:String, onMoviesListListener: OnMoviesListListener) {
        val apiService = AppClient.client.create(APIService::class.java)
        // query is passed to searchMovies unchanged, with no trimming or empty-string check here.
        val call = apiService.searchMovies(query)

        // Get response
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {

                // The status split matches the list methods.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataArray = response.body()

                            //List Item Common
                            val listItems = ArrayList<ListItemCommon>()

                            //Looping through Array
                            for (i in 0..dataArray.size() - 1) {

                                //MAin Data Object
                                val itemObject = dataArray[i].asJsonObject

                                //Get Data Objects
                                val title = if (itemObject["title"].isJsonNull) "" else itemObject["title"].asString
                                // Parsing matches the trending list, so search items and trending
                                // items share one ListItemCommon layout.
                                val ids  = if (itemObject["ids"].isJsonNull) JsonObject() else itemObject["ids"].asJsonObject
                                val year  = if (itemObject["year"].isJsonNull) "" else itemObject["year"].asString
                                val rating  = if (itemObject["rating"].isJsonNull) "" else itemObject["rating"].asString
                                val overview  = if (itemObject["overview"].isJsonNull) "" else itemObject["overview"].asString
                                val released  = if (itemObject["released"].isJsonNull) "" else itemObject["released"].asString
                                val runtime  = if (itemObject["runtime"].isJsonNull) "" else itemObject["runtime"].asString
                                val trailer  = if (itemObject["trailer"].isJsonNull) "" else itemObject["trailer"].asString
                                val genres  = if (itemObject["genres"].isJsonNull) JsonArray() else itemObject["genres"].asJsonArray
                                val certification  = if (itemObject["certification"].isJsonNull) "" else itemObject["certification"].asString
                                val image  = if (itemObject["image"].isJsonNull) "" else itemObject["image"].asString

                                //Getting data from ids JSonObject
                                val imdb = if (ids["imdb"] == null || ids["imdb"].isJsonNull) "" else ids["imdb"].asString
                                // Missing trakt or imdb keys inside ids give "" as in the other
                                // list parsers.
                                val trakt = if (ids["trakt"] == null || ids["trakt"].isJsonNull) "" else ids["trakt"].asString

                                //Add those Objects as our Model ListItemCommon Model
                                listItems.add(
                                    ListItemCommon(
                                        title,
                                        year,
                                        rating,
                                        overview,
                                        released,
                                        runtime,
                                        trailer,
                                        certification,
                                        image,
                                        ids.toString(),
                                        genres.toString(),
                                        imdb,
                                        trakt
                                    )
                                )
                            }

                            //Deliver search results to listener
                            onMoviesListListener.onMoviesSearchList(listItems)
                        }
                    }

                    // 401 gives "Auth Failed".
                    401 -> {
                        //Auth Error
                        onMoviesListListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onMoviesListListener.onError("Something went wrong")
                    }
                }

            }

            // Failures give the generic text, as in every other method here.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                //Error
                onMoviesListListener.onError("Something went wrong")
            }

        })
    }

    /**
     * Search results reach onShowsSearchList on OnShowsListListener.
     */
    fun searchShows(query:String, onShowsListListener: OnShowsListListener) {
        val apiService = AppClient.client.create(APIService::class.java)
        // query is passed to searchShows as given, with no paging.
        val call = apiService.searchShows(query)

        // Get response
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {

                // Same status split as searchMovies.
                when (response.code()) {

                    //Success network response
                    200 -> {

                        //Validate network resonse data
                        if (response.body() != null) {

                            //Getting response data
                            val dataArray = response.body()

                            //List Item Common
                            val listItems = ArrayList<ListItemCommon>()

                            //Looping through Array
                            for (i in 0..dataArray.size() - 1) {

                                //MAin Data Object
                                val itemObject = dataArray[i].asJsonObject

                                //Get Data Objects
                                val title = if (itemObject["title"].isJsonNull) "" else itemObject["title"].asString
                                // Field reads match the other three list parsers, so each
                                // top-level key must be present in every item.
                                val ids  = if (itemObject["ids"].isJsonNull) JsonObject() else itemObject["ids"].asJsonObject
                                val year  = if (itemObject["year"].isJsonNull) "" else itemObject["year"].asString
                                val rating  = if (itemObject["rating"].isJsonNull) "" else itemObject["rating"].asString
                                val overview  = if (itemObject["overview"].isJsonNull) "" else itemObject["overview"].asString
                                val released  = if (itemObject["released"].isJsonNull) "" else itemObject["released"].asString
                                val runtime  = if (itemObject["runtime"].isJsonNull) "" else itemObject["runtime"].asString
                                val trailer  = if (itemObject["trailer"].isJsonNull) "" else itemObject["trailer"].asString
                                val genres  = if (itemObject["genres"].isJsonNull) JsonArray() else itemObject["genres"].asJsonArray
                                val certification  = if (itemObject["certification"].isJsonNull) "" else itemObject["certification"].asString
                                val image  = if (itemObject["image"].isJsonNull) "" else itemObject["image"].asString

                                //Getting data from ids JSonObject
                                val imdb = if (ids["imdb"] == null || ids["imdb"].isJsonNull) "" else ids["imdb"].asString
                                // A missing ids key inside the item object, as opposed to a JSON
                                // null, is not caught by these checks because ids itself is read
                                // without an absence check.
                                val trakt = if (ids["trakt"] == null || ids["trakt"].isJsonNull) "" else ids["trakt"].asString

                                //Add those Objects as our Model ListItemCommon Model
                                listItems.add(
                                    ListItemCommon(
                                        title,
                                        year,
                                        rating,
                                        overview,
                                        released,
                                        runtime,
                                        trailer,
                                        certification,
                                        image,
                                        ids.toString(),
                                        genres.toString(),
                                        imdb,
                                        trakt
                                    )
                                )
                            }

                            //Deliver search results to listener
                            onShowsListListener.onShowsSearchList(listItems)
                        }
                    }

                    // 401 maps to "Auth Failed".
                    401 -> {
                        //Auth Error
                        onShowsListListener.onError("Auth Failed")
                    }
                    else -> {
                        //Other errors
                        onShowsListListener.onError("Something went wrong")
                    }
                }

            }

            // Any failure before a response gives the generic message to onShowsListListener.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                //Error
                onShowsListListener.onError("Something went wrong")
            }

        })
    }


}
