/*
 * Speaks text through Android TextToSpeech, reading pitch and speed from default SharedPreferences
 * on each call. The engine is created during construction with this object as its init listener,
 * so onInit sets the id-ID locale later and asynchronously. speakOut, berhenti and destroy all act
 * through the nullable tts field, and destroy shuts the engine down, so nothing can be spoken
 * after it.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import android.util.Log
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.lorvadex.ai.R
import java.util.Locale

class TTSManager (activity: Activity) : TextToSpeech.OnInitListener {

    companion object {
        // Kode SharedPreference
        const val CODE_PITCH = "pitch"
        const val CODE_SPEED = "kecepatan"

        const val TXT_ERROR = "TTS ERROR MSG"
    }

    // Konteks Aktivitas
    private var activityContext: Activity = activity

    // Nilai Default
    private var pitchValue = 80.0
    private var speedValue = 45.0
    private var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

    // Instance Text-To-Speech
    private var tts: TextToSpeech? = TextToSpeech(activity.applicationContext, this)

    // Inisialisasi TTS
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val bahasa = Locale("id", "ID")
            val result = tts?.setLanguage(bahasa)
            // A missing or unsupported id-ID voice only shows a toast, and speakOut still runs
            // with the engine's current language.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) { // Check Language Support
                Toast.makeText(activityContext, activityContext.getString(R.string.txtAlertBahasaTidakDidukung), Toast.LENGTH_LONG).show()
            }
        }
        else { // Gagal mengaktifkan TTS
            Log.e(TXT_ERROR, activityContext.getString(R.string.txtAlertFailedInitializeTTS))
        }
    }

    // Method untuk speak out
    fun speakOut(text: String) {
        // TTS requires API >= 21
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (text.isNotEmpty()) {
                // Stops the current speech first, and QUEUE_FLUSH below also drops anything still
                // queued.
                tts?.stop()
                // Stored values are divided by 50, so the defaults 80 and 45 give pitch 1.6 and
                // rate 0.9, and a stored 50 gives the normal 1.0.
                pitchValue = (prefs.getInt(CODE_PITCH, 80)).toDouble() / 50
                speedValue = (prefs.getInt(CODE_SPEED, 45)).toDouble() / 50
                tts?.setPitch(pitchValue.toFloat())
                tts?.setSpeechRate(speedValue.toFloat())

                // Passes no params bundle and an empty utterance id.
                tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "")
            }
            else // Jika teks kosong (tidak ada isi)
                Toast.makeText(activityContext, activityContext.getString(R.string.txtAlertTextKosong), Toast.LENGTH_SHORT).show()
        }
        else // Jika API Device masih dibawah 21
            Toast.makeText(activityContext, activityContext.getString(R.string.txtAlertNotSupportTTS), Toast.LENGTH_LONG).show()
    }

    /**
     * Stop speaking
     */
    fun berhenti() {
        tts?.stop()
    }

    /**
     * Stop the tts and release it
     */
    fun destroy() {
        tts?.stop()
        tts?.shutdown()
    }
}
