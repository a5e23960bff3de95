/*
 * Runs StartApp outside a test runner: main starts the game server, sets its base URL in the
 * sidequest.api.url system property, runs the start test through JUnitCore in this same JVM,
 * prints any failure traces, stops the server and exits with the test's status.
 */
package com.pi.sidequest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.GameServer

/**
 * Starts the app as its Android host does, under Robolectric: the stand-in game server on this
 * machine, the application, then the manifest's launcher activity; prints the activity on screen
 * and saves a screenshot to target/start-screen.png. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the test fail when the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup() moves the activity through create, start and resume; visible() attaches its
        // window, so the decor view is laid out at the qualifier size before it is drawn.
        val activity = Robolectric.buildActivity(type, Intent(launch)).setup().visible().get()
        println("Application: ${app.javaClass.name}")
        println("On screen: ${activity.javaClass.name}")
        val view = activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // With the NATIVE graphics mode, drawing into this canvas yields real pixels for the
        // screenshot.
        view.draw(Canvas(shot))
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = GameServer.start(0)
            System.setProperty("sidequest.api.url", server.baseUrl())
            println("Stand-in game server: ${server.baseUrl()}")
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            // Exits with 0 only when every test passed, otherwise 1; exitProcess also ends any
            // threads the app left running.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
