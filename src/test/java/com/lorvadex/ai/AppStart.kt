package com.lorvadex.ai

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as Android does, from the manifest's launcher activity, under Robolectric, with
 * the stand-ins of stubs/ running, and prints the screen reached after the splash. Surefire runs it
 * only when asked: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java),
            intent).setup().get()
        println("Screen: ${activity.javaClass.simpleName} shows ${texts(activity.window.decorView)}")
        return activity
    }

    @Test
    fun start() {
        StandIns.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = open(launcher)
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        open(shadowOf(splash).nextStartedActivity)
    }
}
