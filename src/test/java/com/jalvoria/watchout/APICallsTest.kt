/*
 * Checks that each APICalls method reports to its listener, both when the server fails and when it
 * sends JSON nulls. Each case starts an HttpServer on a free loopback port and points AppClient at
 * it through its URL system property. It runs all six calls via callAll() and compares the six
 * recorded answers. The property is restored afterwards so later tests keep their address.
 */
package com.jalvoria.watchout

import com.google.gson.JsonObject
import com.jalvoria.watchout.callbacks.OnCastListListener
import com.jalvoria.watchout.callbacks.OnMoviesListListener
import com.jalvoria.watchout.callbacks.OnSeasonsEpisodeListener
import com.jalvoria.watchout.callbacks.OnShowsListListener
import com.jalvoria.watchout.models.ListItemCommon
import com.jalvoria.watchout.models.ModelCast
import com.jalvoria.watchout.models.ModelSeason
import com.jalvoria.watchout.network.APICalls
import com.jalvoria.watchout.network.AppClient
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class APICallsTest {

    /** Calls each of APICalls' six methods and returns what their listeners got, in order. */
    private fun callAll(): List<String> {
        val got = ArrayList<String>()
        // One object serves both list listener interfaces; a single onError override covers both
        // because each declares onError(String).
        val lists = object : OnMoviesListListener, OnShowsListListener {
            override fun onTrendingMoviesList(trendingMovies: ArrayList<ListItemCommon>) { got.add("list") }
            override fun onMoviesSearchList(movies: ArrayList<ListItemCommon>) { got.add("list") }
            override fun onTrendingShowsList(trendingShows: ArrayList<ListItemCommon>) { got.add("list") }
            override fun onShowsSearchList(shows: ArrayList<ListItemCommon>) { got.add("list") }
            override fun onError(message: String) { got.add(message) }
        }
        val calls = APICalls()
        calls.getMoviesListByType("trending", "1", lists)
        calls.getShowsListByType("trending", "1", lists)
        calls.searchMovies("a", lists)
        calls.searchShows("a", lists)
        calls.getCast("movie", "1", object : OnCastListListener {
            override fun onCastList(cast: ArrayList<ModelCast>) { got.add("list") }
            override fun onError(message: String) { got.add(message) }
        })
        calls.getSeasonsEpisodes("1", object : OnSeasonsEpisodeListener {
            override fun onSeasonsList(seasons: ArrayList<ModelSeason>, nextEpisode: JsonObject) { got.add("list") }
            override fun onError(message: String) { got.add(message) }
        })
        // Entries are compared as lists whose items are all equal, so the order in which answers
        // arrive does not matter. The condition handed to waitFor is that all six calls have
        // answered.
        waitFor { got.size == 6 }
        return got
    }

    /**
     * What callAll() gets from a server on this machine that answers every request with status and
     * the body for the request's path.
     */
    private fun answering(status: Int, body: (String) -> String = { "" }): List<String> {
        // Port 0 asks for any free port and the backlog 0 means the default; binding to loopback
        // keeps the server on this machine.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") {
            val bytes = body(it.requestURI.path).toByteArray()
            // sendResponseHeaders takes -1 for no body and otherwise the exact byte count, so the
            // default empty body yields a bare status line.
            it.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            it.responseBody.write(bytes)
            it.close()
        }
        server.start()
        try {
            return callAllAt(server.address.port)
        } finally {
            server.stop(0)
        }
    }

    /** What callAll() gets with the app pointed at port on this machine. */
    private fun callAllAt(port: Int): List<String> {
        val before = System.getProperty(AppClient.URL_PROPERTY)
        // Retrofit needs a base URL ending in a slash, and the endpoint paths resolve under
        // production/.
        System.setProperty(AppClient.URL_PROPERTY, "http://127.0.0.1:$port/production/")
        try {
            return callAll()
        } finally {
            // Clearing or restoring the property makes the next AppClient.client call compare
            // addresses and build Retrofit again for the previous one.
            if (before == null) System.clearProperty(AppClient.URL_PROPERTY) else System.setProperty(AppClient.URL_PROPERTY, before)
        }
    }

    @Test
    fun authFailureServerErrorAndNoServerReachTheListenersAsErrors() {
        assertEquals(List(6) { "Auth Failed" }, answering(401))
        assertEquals(List(6) { "Something went wrong" }, answering(500))
        // Binding port 0 and closing the socket at once leaves a port with nothing listening.
        // Every call then fails to connect and must still report the generic error.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(List(6) { "Something went wrong" }, callAllAt(closedPort))
    }

    @Test
    fun jsonNullObjectsReadAsEmpty() {
        // A list item and cast entry whose ids and person are null, and an ended show's seasons.
        val keys = listOf("title", "ids", "year", "rating", "overview", "released", "runtime", "trailer", "genres", "certification", "image", "character", "person")
        // Builds a one-element JSON array whose object has every key set to null, e.g.
        // [{"title":null,"ids":null,...}]. It is the answer to each list, search and cast request.
        val item = keys.joinToString(",", "[{", "}]") { "\"$it\":null" }
        // Paths ending in ShowId get a seasons answer with an empty array and a null next_episode;
        // all other paths get the null-filled item.
        assertEquals(List(6) { "list" }, answering(200) { if (it.endsWith("ShowId")) """{"seasons":[],"next_episode":null}""" else item })
    }
}
