/*
 * Builds a free-form speech recognition request for Indonesian with a spoken prompt and launches
 * it for a result. The recognized text only reaches code that checks REQUEST_SPEECH in the
 * activity's onActivityResult. A device with no recognizer gets a long Toast instead of a crash.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.Toast

/**
 * Opens the speech recognizer; its result comes back to the activity's onActivityResult with
 * request code 27.
 */
class STTManager(private val activity: Activity) {

    companion object {
        /**
         * ChatTest asserts that the recognizer is started with 27, so changing this value means
         * changing that assertion too.
         */
        const val REQUEST_SPEECH = 27
    }

    fun bukaMic() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "id-ID")
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Silakan bicara")
        try {
            // This throws ActivityNotFoundException when no installed app handles
            // ACTION_RECOGNIZE_SPEECH.
            activity.startActivityForResult(intent, REQUEST_SPEECH)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, "Perangkat tidak mendukung input suara", Toast.LENGTH_LONG).show()
        }
    }
}
