/*
 * Checks when the splash screen hands over to the PIN screen. The main looper runs to just before
 * the four-second mark, then past it, counting from just before the activity is built.
 */
package com.lorvadex.ai

import android.os.SystemClock
import com.lorvadex.ai.view.OTPScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun opensPinScreenAfterFourSeconds() {
        val start = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Idles up to start + 3999 ms, which is one millisecond short of four seconds however long
        // setup took, so no screen may have opened yet.
        ShadowLooper.idleMainLooper(start + 3999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(OTPScreen::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
