package com.lorvadex.ai.manager

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

interface KeyboardHelper {

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    fun hideKeyboard(activity: Activity) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: activity.window.decorView
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
