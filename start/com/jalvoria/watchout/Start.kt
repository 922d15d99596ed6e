package com.jalvoria.watchout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.widget.ImageView
import com.jalvoria.watchout.activities.MainActivity
import com.jalvoria.watchout.network.AppClient
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import webservice.WebServiceStandIn
import java.io.File
import java.time.Duration

/**
 * The host's part under Robolectric: starts the web service stand-in, points the app at it, has
 * Robolectric create MainApplication and MainActivity, then prints what the screen shows and saves
 * a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { listedTitles(activity).isNotEmpty() }
        // Then the covers, which Glide loads from the stand-in and fades in.
        waitFor { activity.findViewById<ImageView>(R.id.imgCover).drawable is TransitionDrawable }
        val screen = activity.window.decorView
        println("The main screen shows: " + shownTexts(screen).filter { it.isNotBlank() }.joinToString(" | "))
        println("Rows (covers): " + listedTitles(activity).joinToString(", "))
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        repeat(2) {
            screen.draw(Canvas(bitmap))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty(AppClient.URL_PROPERTY, WebServiceStandIn.start())
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
