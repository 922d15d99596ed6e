package com.jalvoria.watchout.network

import com.cynelin.merchantapp.network.EndPoints
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppClient {

    /**
     * The system property that points the app at another web service, such as a stand-in on this
     * machine. Without it the app uses EndPoints.WEBSERVICE_URL.
     */
    const val URL_PROPERTY = "watchout.webservice.url"

    private var retrofit: Retrofit? = null

    /**
     * One Retrofit instance, made again only when the property names another address.
     */
    val client: Retrofit
        get() {
            val url = System.getProperty(URL_PROPERTY, EndPoints.WEBSERVICE_URL)
            if (retrofit?.baseUrl()?.toString() != url) {
                retrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }
}
