package com.lorvadex.ai

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvadex.ai.manager.TTSManager
import com.lorvadex.ai.model.SingletonData
import com.lorvadex.ai.view.HomeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Before
    fun setUp() {
        StandIns.start()
        // StandIns starts the backend only once, so its requests pile up across tests unless they
        // are cleared here; single() and size checks rely on that.
        StandIns.backend.received.clear()
        // The conversation lives in a singleton that outlasts activities. Without clearing it,
        // bubble positions 0 and 1 would show an earlier test's messages.
        SingletonData.instance.data.clear()
        // commit() writes at once, so the name is in place before HomeScreen is built. The
        // greeting and the logged user field both depend on it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("name", "Budi").commit()
    }

    /**
     * Last text spoken by the most recently created TextToSpeech, or null when it has spoken
     * nothing.
     */
    private fun spoken(): String? =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    private fun bubble(home: HomeScreen, position: Int, textId: Int): String {
        val list = home.findViewById<RecyclerView>(R.id.listChatView)
        // Robolectric does not lay views out by itself. Measuring and laying out a 480 by 2000
        // area creates view holders for the first rows.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        // position is the adapter index, so 0 is the first message and 1 the next. textId picks
        // the user or the bot text view.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId).text.toString()
    }

    private fun say(home: HomeScreen, phrase: String) {
        home.findViewById<View>(R.id.fabMicx).performClick()
        // Takes the recognizer request started by the mic click off Robolectric's queue of started
        // activities.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(27, request.requestCode)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        // Returns the phrase as the recognizer's only result, as if it had been heard.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(phrase)))
        // The reply is produced off the main thread, so the looper runs until the backend has
        // recorded a request.
        StandIns.waitUntil { StandIns.backend.received.isNotEmpty() }
    }

    @Test
    fun greetsThenSpokenPhraseGetsTheAgentsReplyShownSpokenAndLogged() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // Runs main-thread work due within one second, which includes the spoken greeting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("Hai Budi", spoken())

        say(home, "Halo Lorvadex")
        val reply = "Halo juga! Ada yang bisa Lorvadex bantu?"
        assertEquals("Halo Lorvadex", bubble(home, 0, R.id.userMsg))
        assertEquals(reply, bubble(home, 1, R.id.botMsg))
        assertEquals(reply, spoken())
        val chat = StandIns.backend.received.single()
        assertEquals("/chat", chat.path)
        // The backend gets the reply, the intent name and isFallback as form strings, with "0"
        // meaning the agent matched an intent.
        assertEquals(mapOf("user" to "Budi", "message" to "Halo Lorvadex", "botReply" to reply,
            "isFallback" to "0", "intentName" to "Sapaan"), chat.fields)
    }

    @Test
    fun withoutNetworkTheDialogOpensAndTheAlertIsSpoken() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // The active network is removed before idling, so the check that follows finds none.
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(home.getString(R.string.txtAlertJaringanKoneksi), spoken())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun unknownPhraseIsAnsweredAndLoggedAsFallback() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        say(home, "berapa harga cabai")
        assertEquals("Maaf, Lorvadex belum mengerti maksud kamu.", bubble(home, 1, R.id.botMsg))
        // An unmatched phrase is still logged, flagged "1" and named after the agent's fallback
        // intent.
        assertEquals("1", StandIns.backend.received.single().fields["isFallback"])
        assertEquals("Default Fallback Intent", StandIns.backend.received.single().fields["intentName"])
    }

    @Test
    fun noReplyShowsAndSpeaksTheApologyWithoutLogging() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // A null response stands for a failed request to the agent.
        home.callbackV2(null)
        val apology = "Maaf Lorvadex tidak bisa menjawab, cek koneksi internet kamu"
        assertEquals(apology, bubble(home, 0, R.id.botMsg))
        assertEquals(apology, spoken())
        // A missing reply is shown and spoken but never posted to the backend.
        assertEquals(0, StandIns.backend.received.size)
    }

    @Test
    fun conversationStaysWhenTheScreenIsLeftAndOpenedAgain() {
        val first = Robolectric.buildActivity(HomeScreen::class.java).setup()
        first.get().callbackV2(null)
        first.get().callbackV2(null)
        // Destroying the first screen leaves the singleton conversation intact.
        first.pause().stop().destroy()
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.listChatView)
        // The new screen shows both apologies left by the destroyed one.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Maaf Lorvadex tidak bisa menjawab, cek koneksi internet kamu", bubble(home, 1, R.id.botMsg))
    }

    @Test
    fun emptyTextShowsAToastInsteadOfSpeaking() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // Empty text is refused before speaking: a Toast appears and spoken() stays null.
        TTSManager(home).speakOut("")
        assertEquals(home.getString(R.string.txtAlertTextKosong), ShadowToast.getTextOfLatestToast())
        assertEquals(null, spoken())
    }
}
