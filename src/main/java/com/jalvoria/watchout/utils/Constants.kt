/*
 * Shared strings: log tag, notification types AppUtils matches, and IMDb link prefixes.
 */
package com.jalvoria.watchout.utils

object Constants {
    val TAG = "watchout"
    val NOTIFICATION_TYPE_GENERAL = "general"

    val NOTIFICATION_TYPE_CHAT = "chat"

    val IMDbUrl = "https://www.imdb.com/title/"

    val IMDbUrlCast = "https://www.imdb.com/name/"

}
