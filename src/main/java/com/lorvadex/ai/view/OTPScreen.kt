/*
 * Gates entry with a four-character PIN compared against the R.string.pin resource. A text watcher
 * checks the field each time it changes. A match hides the keyboard and, after 1000 ms, opens
 * WalkthroughScreen when checkFirst reports a first run or GettingName otherwise. A mismatch
 * clears the field and shows an error toast. An update check runs on both create and resume.
 */
package com.lorvadex.ai.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.app.AppCompatActivity

import com.lorvadex.ai.R
import com.lorvadex.ai.manager.FirstTimeManager
import com.lorvadex.ai.manager.KeyboardHelper
import com.lorvadex.ai.util.AppUpdateChecker
import com.lorvadex.ai.util.NotificationHelper
import kotlinx.android.synthetic.main.activity_otp_screen.*

class OTPScreen : AppCompatActivity(), KeyboardHelper, NotificationHelper {
    private lateinit var updater: AppUpdateChecker
    lateinit var checkFirst: FirstTimeManager
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_screen)

        checkFirst = FirstTimeManager(this)
        updater = AppUpdateChecker(this)
        updater.checkForUpdate(false)

        otpInpt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Nothing happens until exactly four characters are typed. For example, "12" is
                // ignored, and "1234" is compared with the PIN.
                if (s != null && s.length == 4) {
                    if (s.toString() == getString(R.string.pin)) {
                        makeToast(this@OTPScreen, "STATUS", "Sukses", false)
                        hideKeyboard(this@OTPScreen)
                        handler.postDelayed({
                            // The chosen target is stored in the activity's own intent property
                            // before it is started.
                            intent = if (checkFirst.isFirst()) Intent(
                                this@OTPScreen,
                                WalkthroughScreen::class.java
                            ) else Intent(this@OTPScreen, GettingName::class.java)
                            startActivity(intent)
                        }, 1000)
                    } else {
                        // Clearing fires afterTextChanged again with length 0, which the length
                        // check ignores, so there is no loop.
                        otpInpt.text!!.clear()
                        hideKeyboard(this@OTPScreen)
                        makeToast(this@OTPScreen, "STATUS", "Pin Salah Mohon diulangi")
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onResume() {
        super.onResume()
        updater.checkForUpdate(false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // On API 16 and above, back closes the whole task affinity instead of only this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The next screen is not opened from a closed PIN screen.
        handler.removeCallbacksAndMessages(null)
    }
}
