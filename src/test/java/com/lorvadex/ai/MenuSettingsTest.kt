package com.lorvadex.ai

import android.app.Activity
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.Button
import android.widget.EditText
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import com.lorvadex.ai.manager.TTSManager
import com.lorvadex.ai.view.HomeScreen
import com.lorvadex.ai.view.OTPScreen
import com.lorvadex.ai.view.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MenuSettingsTest {

    @Before
    fun setUp() {
        StandIns.start()
        StandIns.backend.received.clear()
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("name", "Budi").commit()
    }

    private fun home() = Robolectric.buildActivity(HomeScreen::class.java).setup().get()

    /**
     * A new SettingsActivity by default; pass one in when the test also inspects that activity.
     * The fragment sits in the container whose id is settings.
     */
    private fun settings(activity: SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()) =
        activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    private fun lastTts(): TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()

    /**
     * Reads by reflection the theme style resource the activity was created with.
     */
    private fun themeOf(activity: Activity) = ReflectionHelpers.callInstanceMethod<Int>(activity, "getThemeResId")

    private fun openFeedback(home: HomeScreen): android.app.Dialog {
        shadowOf(home).clickMenuItem(R.id.feedback)
        // The dialog the menu item opened is the newest one Robolectric has seen.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun menuOpensSettingsAndFeedback() {
        val home = home()
        shadowOf(home).clickMenuItem(R.id.settingsx)
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(openFeedback(home).isShowing)
    }

    @Test
    fun feedbackReachesTheBackendWithTheNameAndTheToastNamesTheUser() {
        val home = home()
        val dialog = openFeedback(home)
        dialog.findViewById<EditText>(R.id.textFeedback).setText("Suaranya bagus")
        dialog.findViewById<Button>(R.id.btnAcceptDialog).performClick()
        // Accepting closes the dialog at once, before the post has finished.
        assertFalse(dialog.isShowing)
        // The success Toast is the feedbackBerhasil text, a space, then the stored name.
        val expected = home.getString(R.string.feedbackBerhasil) + " Budi"
        // The post runs on another thread, so the main looper runs until the Toast appears.
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == expected }
        val sent = StandIns.backend.received.single()
        assertEquals("/feedback", sent.path)
        assertEquals(mapOf("user" to "Budi", "feedback" to "Suaranya bagus"), sent.fields)
    }

    @Test
    fun cancelSendsNothingAndAnUnreachableBackendShowsTheFailure() {
        val dialog = openFeedback(home())
        dialog.findViewById<Button>(R.id.btnCancleDialog).performClick()
        assertFalse(dialog.isShowing)

        // Points the app at port 1, where nothing listens, only while the click starts the
        // request. The finally block restores the stub's address so later tests reach it again.
        val backend = System.getProperty("lorvadex.backend")
        System.setProperty("lorvadex.backend", "http://localhost:1/")
        try {
            openFeedback(home()).findViewById<Button>(R.id.btnAcceptDialog).performClick()
        } finally {
            System.setProperty("lorvadex.backend", backend)
        }
        // The failure Toast starts with SEND FEEDBACK FAIL, and the stub records nothing.
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("SEND FEEDBACK FAIL") == true }
        assertEquals(0, StandIns.backend.received.size)
    }

    @Test
    fun pitchAndSpeedSpeakATestPhraseAndSetLaterSpeech() {
        val fragment = settings()
        val pitch = fragment.findPreference<SeekBarPreference>("pitch")!!
        // callChangeListener runs the fragment's listener; the value is stored only when the
        // listener accepts it, as a preference does for a user's change.
        if (pitch.callChangeListener(60)) pitch.value = 60
        assertEquals("hai ini test suara", shadowOf(lastTts()).lastSpokenText)
        val speed = fragment.findPreference<SeekBarPreference>("kecepatan")!!
        if (speed.callChangeListener(25)) speed.value = 25
        assertEquals("hai ini test kecepatan", shadowOf(lastTts()).lastSpokenText)

        TTSManager(fragment.requireActivity()).speakOut("halo")
        // TextToSpeech keeps the pitch and rate for later speak calls in its mParams Bundle, read
        // here by reflection.
        val params = ReflectionHelpers.getField<Bundle>(lastTts(), "mParams")
        // The bundle keeps values times 100: seek bar 60 ends as pitch 1.2, stored as 120, and
        // speed 25 as rate 0.5, stored as 50.
        assertEquals(120, params.getInt("pitch"))
        assertEquals(50, params.getInt("rate"))
    }

    @Test
    fun darkThemeIsAnnouncedAndUsedBySettingsAndChat() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Without a stored choice, SettingsActivity uses the light AppTheme.
        assertEquals(R.style.AppTheme, themeOf(activity))
        val fragment = settings(activity)
        assertEquals("Version Apps : 0.8", fragment.findPreference<Preference>("versionApp")!!.title)
        val list = fragment.findPreference<ListPreference>("themePref")!!
        // Choosing Dark speaks the mode, finishes this activity and starts SettingsActivity again
        // so that the new theme takes effect.
        if (list.callChangeListener("Dark")) list.value = "Dark"
        assertEquals(activity.getString(R.string.modeGelap), shadowOf(lastTts()).lastSpokenText)
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, restart.component!!.className)
        // Both the restarted settings screen and a new HomeScreen use the night style, so the
        // choice is kept and applied when an activity is created.
        assertEquals(R.style.AppThemeNight, themeOf(Robolectric.buildActivity(SettingsActivity::class.java, restart).setup().get()))
        assertEquals(R.style.AppThemeNight, themeOf(home()))
    }

    @Test
    fun backFromSettingsOpensChatAndBackOnPinOrChatClosesTheTask() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Back from settings starts the chat screen, while back on the chat or PIN screen only
        // finishes that activity.
        activity.onBackPressed()
        assertEquals(HomeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val home = home()
        home.onBackPressed()
        assertTrue(home.isFinishing)
        val otp = Robolectric.buildActivity(OTPScreen::class.java).setup().get()
        otp.onBackPressed()
        assertTrue(otp.isFinishing)
    }
}
