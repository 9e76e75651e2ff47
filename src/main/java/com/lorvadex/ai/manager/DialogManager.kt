/*
 * Shows a feedback dialog and sends the typed text through ApiManager, together with the name
 * saved in the default shared preferences. The context must be an Activity, because the init block
 * casts it for ApiManager. The soft keyboard is toggled on when the dialog opens and toggled off
 * by either button.
 */
package com.lorvadex.ai.manager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.lorvadex.ai.R

class DialogManager(val context: Context) {

    private var apiManager: ApiManager
    private var prefs: SharedPreferences? = null

    fun showDialog() {
        val dialog = Dialog(context)
        showKeyBoard()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_feedback)

        val batal: Button = dialog.findViewById(R.id.btnCancleDialog)
        batal.setOnClickListener {
            hideKeyBoard()
            dialog.dismiss()
        }

        val terima: Button = dialog.findViewById(R.id.btnAcceptDialog)
        terima.setOnClickListener {
            val feedback:EditText = dialog.findViewById(R.id.textFeedback)
            val tempFeedBack = feedback.text.toString()
            // The name is null when no "name" preference was saved and is passed on as it is.
            // Empty feedback text is sent as well.
            apiManager.sendFeedback(prefs!!.getString("name", null), tempFeedBack)
            dialog.dismiss()
            hideKeyBoard()
        }

        dialog.show()
    }

    private fun showKeyBoard(){
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard state rather than setting it, so the keyboard's
        // visibility depends on these calls staying paired.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun hideKeyBoard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    /**
     * Runs after the field initializers and before showDialog can be called, so both fields are
     * set by the time a button is clicked.
     */
    init {
        this.apiManager = ApiManager(context as Activity)
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
