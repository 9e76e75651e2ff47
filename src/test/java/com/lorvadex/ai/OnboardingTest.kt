/*
 * Follows a first start from the PIN screen through the walkthrough slides, the permission request
 * and the name screen, plus the Play update check, under Robolectric. Each test reads the activity
 * that would open next from the current activity's shadow instead of launching it.
 * FirstTimeManager's flag decides whether a right PIN leads to the walkthrough or straight to the
 * name screen. Getting both permissions on the last slide ends the first run.
 */
package com.lorvadex.ai

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.lorvadex.ai.manager.FirstTimeManager
import com.lorvadex.ai.util.AppUpdateChecker
import com.lorvadex.ai.view.GettingName
import com.lorvadex.ai.view.HomeScreen
import com.lorvadex.ai.view.OTPScreen
import com.lorvadex.ai.view.WalkthroughScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() = StandIns.start()

    /**
     * Class name of the next started activity, or null when nothing was started.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun typePin(pin: String): OTPScreen {
        val otp = Robolectric.buildActivity(OTPScreen::class.java).setup().get()
        // No button is pressed after setting the text; the checks that follow rely on the screen
        // acting on the typed text alone.
        otp.findViewById<EditText>(R.id.otpInpt).setText(pin)
        return otp
    }

    @Test
    fun rightPinOpensWalkthroughOnFirstRunAndNameScreenLater() {
        val otp = typePin(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.pin))
        assertEquals("Sukses", ShadowToast.getTextOfLatestToast())
        // The next screen is started from delayed main-thread work, so a second is idled before
        // checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(WalkthroughScreen::class.java.name, nextStarted(otp))

        // Ends the first run, so a right PIN now leads to GettingName instead of the walkthrough.
        FirstTimeManager(otp).setFirst()
        val later = typePin(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.pin))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(GettingName::class.java.name, nextStarted(later))
    }

    @Test
    fun wrongPinClearsTheFieldAndSaysSo() {
        val otp = typePin("0000")
        // A wrong PIN empties the field and shows a Toast.
        assertEquals("", otp.findViewById<EditText>(R.id.otpInpt).text.toString())
        assertEquals("Pin Salah Mohon diulangi", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Even after the delay, a wrong PIN opens no screen.
        assertNull(nextStarted(otp))
    }

    @Test
    fun updateFlowStartsOnlyWhenTheStoreOffersAnUpdate() {
        val otp = Robolectric.buildActivity(OTPScreen::class.java).setup().get()
        val store = FakeAppUpdateManager(otp)
        // FakeAppUpdateManager offers no update until told to, so this first check must leave the
        // flow closed.
        AppUpdateChecker(otp, store).checkForUpdate(false)
        // Idling lets the success listener run before the flow state is read.
        ShadowLooper.idleMainLooper()
        assertFalse(store.isImmediateFlowVisible)

        // Offers an update with version code 9, after which the same check starts the immediate
        // flow.
        store.setUpdateAvailable(9)
        AppUpdateChecker(otp, store).checkForUpdate(false)
        ShadowLooper.idleMainLooper()
        assertTrue(store.isImmediateFlowVisible)
    }

    @Test
    fun nextAndBackMoveTheSlidesWithTheDots() {
        val walk = Robolectric.buildActivity(WalkthroughScreen::class.java).setup().get()
        val pager = walk.findViewById<ViewPager>(R.id.viewSlider)
        val next = walk.findViewById<Button>(R.id.btnNextWalkthrough)
        val back = walk.findViewById<Button>(R.id.btnBackWalkthrough)
        val dots = walk.findViewById<LinearLayout>(R.id.linearLayout)
        // Indices of dots drawn in DotsIndicator's marked colour, for example listOf(2) on the
        // third slide.
        fun marked() = (0 until dots.childCount).filter {
            (dots.getChildAt(it) as TextView).currentTextColor == Color.parseColor("#1565C0") }

        assertEquals(listOf(0), marked())
        assertEquals(View.INVISIBLE, back.visibility)
        // Two Next clicks move from slide 0 to slide 2, the last of three, where Next reads Mulai.
        next.performClick(); next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(2), marked())
        assertEquals("Mulai", next.text.toString())
        back.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1), marked())
        assertEquals(View.VISIBLE, back.visibility)
        // Moving between slides starts no activity.
        assertNull(nextStarted(walk))
    }

    private fun lastSlide(): WalkthroughScreen {
        val walk = Robolectric.buildActivity(WalkthroughScreen::class.java).setup().get()
        // Jumps to the last slide, so that Next ends the walkthrough.
        walk.findViewById<ViewPager>(R.id.viewSlider).currentItem = 2
        walk.findViewById<Button>(R.id.btnNextWalkthrough).performClick()
        return walk
    }

    @Test
    fun grantedPermissionsFinishTheFirstRunAndOpenTheNameScreen() {
        // With both permissions granted beforehand, finishing goes straight to the name screen and
        // ends the first run.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val walk = lastSlide()
        assertEquals(GettingName::class.java.name, nextStarted(walk))
        assertFalse(FirstTimeManager(walk).isFirst())
    }

    @Test
    fun missingPermissionsAreRequestedAndDenialPointsToTheSettings() {
        val walk = lastSlide()
        // Without the permissions, both are requested together with code 101, and the first run
        // stays open.
        val request = shadowOf(walk).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toList())
        assertTrue(FirstTimeManager(walk).isFirst())
        // Cleared so that the next started activity read below comes from the dialog.
        shadowOf(walk).clearNextStartedActivities()

        // "Don't ask again": no rationale and no request dialog any more, so only the settings help
        walk.onRequestPermissionsResult(101, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The dialog's positive button opens the system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(walk).nextStartedActivity.action)
        // Forgets the first dialog before the second case.
        ShadowAlertDialog.reset()

        // In the second case, a rationale is allowed for the microphone and one of the two
        // permissions is granted; the dialog still leads to the settings.
        shadowOf(walk.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        walk.onRequestPermissionsResult(101, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(walk).nextStartedActivity.action)
    }

    @Test
    fun typedNameIsStoredAndTheChatScreenOpens() {
        val screen = Robolectric.buildActivity(GettingName::class.java).setup().get()
        screen.findViewById<EditText>(R.id.inputNama).setText("Sari")
        screen.findViewById<Button>(R.id.btnSimpanNama).performClick()
        // The typed name is read back from the default preferences, and the chat screen is the
        // next activity.
        assertEquals("Sari", PreferenceManager.getDefaultSharedPreferences(screen).getString("name", null))
        assertEquals(HomeScreen::class.java.name, nextStarted(screen))
    }
}
