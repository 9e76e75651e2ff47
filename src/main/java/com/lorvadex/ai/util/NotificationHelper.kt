package com.lorvadex.ai.util

import android.content.Context
import android.util.Log
import android.widget.Toast

interface NotificationHelper {

    /**
     * Shows message as a Toast and logs it under title. An error (the default) stays longer and
     * is logged as an error; a success passes isError = false.
     */
    fun makeToast(context: Context, title: String, message: String, isError: Boolean = true) {
        if (isError) Log.e(title, message) else Log.i(title, message)
        Toast.makeText(context, message, if (isError) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
