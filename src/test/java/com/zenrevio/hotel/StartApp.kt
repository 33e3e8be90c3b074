package com.zenrevio.hotel

import android.app.Activity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README): launches the activity that the manifest's MAIN/LAUNCHER intent names,
 * lets the splash pass and prints the screen the app reached. Runs only with -Dtest=StartApp.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = launch<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        val screen = next<Activity>(splash)
        println("Reached ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }
}
