/*
 * Writes any object's toString at verbose level under the app tag.
 */
package com.jalvoria.watchout.utils

import android.util.Log

object Logger {
    fun log(o: Any) {
        Log.v(Constants.TAG, o.toString())
    }
}
