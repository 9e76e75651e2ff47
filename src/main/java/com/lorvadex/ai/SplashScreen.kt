/*
 * Entry screen that shows the main layout, creates the first-run and speech managers, then either
 * schedules the move to the OTP screen or shows a blocking dialog. The pending move sits in a
 * Handler queue owned by this activity, so it has to be cleared when the activity goes away.
 */
package com.lorvadex.ai

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.lorvadex.ai.manager.FirstTimeManager
import com.lorvadex.ai.manager.TTSManager
import com.lorvadex.ai.view.OTPScreen
import kotlin.system.exitProcess

class SplashScreen : AppCompatActivity() {
    private lateinit var tts: TTSManager
    private lateinit var checkFirst: FirstTimeManager
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkFirst = FirstTimeManager(this)
        tts = TTSManager(this)
        // On Lollipop or newer, OTPScreen opens after a 4000 ms delay unless the splash is
        // destroyed first; older versions get a dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handler.postDelayed({
                val myIntent = Intent(this@SplashScreen, OTPScreen::class.java)
                startActivity(myIntent)
            }, 4000)
        } else {
            // The dialog's only button ends the whole process with status 0 instead of opening
            // another screen.
            AlertDialog.Builder(this).setTitle(getString(R.string.txtAlertNotSupportTTS)).setMessage(getString(R.string.txtAlertNotSupportTTSArahan))
                    .setPositiveButton(getString(R.string.txtBukaSetting)) { dialog: DialogInterface?, id: Int -> exitProcess(0) }.create().show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler, so the delayed
        // OTPScreen start cannot fire after the splash is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
