/*
 * Runs a voice chat screen: tapping the mic button opens speech input, the first recognized phrase
 * is added to the chat list and sent to dialogFlow, and callbackV2 shows and speaks the returned
 * fulfillment text and passes the exchange to apiManager. All managers are created in onCreate,
 * after the theme is applied and the layout set, so later callbacks rely on onCreate having run.
 * The handler, TTS engine and dialogFlow are released in onDestroy.
 */
package com.lorvadex.ai.view

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.google.cloud.dialogflow.v2.DetectIntentResponse
import com.lorvadex.ai.R
import com.lorvadex.ai.manager.ApiManager
import com.lorvadex.ai.manager.DialogFlowManager
import com.lorvadex.ai.manager.DialogManager
import com.lorvadex.ai.manager.PermissionManager
import com.lorvadex.ai.manager.STTManager
import com.lorvadex.ai.manager.TTSManager
import com.lorvadex.ai.util.SendingMessage
import kotlinx.android.synthetic.main.activity_home_screen.*

class HomeScreen : AppCompatActivity(), View.OnClickListener {
    private lateinit var dialog: DialogManager
    private lateinit var prefs: SharedPreferences
    private lateinit var izin: PermissionManager
    private lateinit var sending: SendingMessage
    private lateinit var tts: TTSManager
    private lateinit var apiManager: ApiManager
    private lateinit var dialogFlow: DialogFlowManager
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this@HomeScreen)
        val theme = prefs.getString("themePref", "Light")
        // The theme must be set before super.onCreate and setContentView so the layout uses it.
        // Any stored value other than "Dark", including the "Light" default for a missing key,
        // gives AppTheme.
        if (theme == "Dark") setTheme(R.style.AppThemeNight) else setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen)
        dialog = DialogManager(this)
        izin = PermissionManager(this)
        dialogFlow = DialogFlowManager(this)
        apiManager = ApiManager(this)
        tts = TTSManager(this@HomeScreen)
        sending = SendingMessage(listChatView, this)

        Glide.with(this).load(R.drawable.ic_bgchat).centerCrop().into(imageView2)

        // Runs once, 1000 ms after creation, unless the screen is destroyed first. A true
        // connectionCheck() speaks the network alert instead of the greeting.
        handler.postDelayed(object : Runnable {
            override fun run() {
                tts.berhenti()
                if (izin.connectionCheck()) {
                    tts.speakOut(getString(R.string.txtAlertJaringanKoneksi))
                } else {
                    tts.speakOut("Hai ${prefs.getString("name", "lorvadex")}")
                }
            }
        }, 1000)
        fabMicx.setOnClickListener(this)

        sending.showDataToRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for REQUEST_SPEECH that come back with RESULT_OK and non-null data are
        // handled; cancelled or other results are ignored.
        if (requestCode == STTManager.REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
            val arrListResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first recognizer result is used, which RecognizerIntent orders as the best
            // match. The !! throws if the results extra is absent. Type 1 is the kind this screen
            // uses for the user's own words.
            sending.kirim(1, arrListResult!![0])

            dialogFlow.sendMessage(arrListResult[0])
        }
    }

    fun callbackV2(response: DetectIntentResponse?) {
        if (response == null) {
            // A null response shows and speaks the same apology and sends nothing to apiManager.
            sending.kirim(2, "Maaf Lorvadex tidak bisa menjawab, cek koneksi internet kamu")
            tts.speakOut("Maaf Lorvadex tidak bisa menjawab, cek koneksi internet kamu")
        } else {
            // Type 2 is used for answers, so the chat list can tell them apart from the user's
            // text.
            sending.kirim(2, response.queryResult.fulfillmentText)
            tts.speakOut(response.queryResult.fulfillmentText)
            // Logs the user name, the query, the answer, a fallback flag and the intent name. For
            // example, a fallback intent gives 1 and any other intent gives 0. A missing name
            // preference is sent as an empty string.
            apiManager.sendChat(
                prefs.getString("name", "")!!,
                response.queryResult.queryText,
                response.queryResult.fulfillmentText,
                if (response.queryResult.intent.isFallback) 1 else 0,
                response.queryResult.intent.displayName
            )
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settingsx -> {
                tts.berhenti()
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.feedback -> {
                tts.berhenti()
                dialog.showDialog()
            }
        }
        // Returning false leaves the selection unconsumed even after a listed item has been
        // handled.
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_item, menu)
        return true
    }

    override fun onClick(v: View?) {
        // Any ongoing speech is stopped first, and a new STTManager is built on each tap.
        tts.berhenti()
        STTManager(this).bukaMic()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // On API 16 and above finishAffinity closes every activity in this task's affinity, so
        // back leaves the app, not just this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending greeting before tts.destroy keeps it from speaking through a
        // destroyed engine.
        handler.removeCallbacksAndMessages(null)
        tts.destroy()
        dialogFlow.close()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen scrolls the chat list again.
        sending.scrollTo()
    }
}
