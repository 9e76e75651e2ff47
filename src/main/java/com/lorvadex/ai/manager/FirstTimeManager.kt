/*
 * Stores a first-run flag in the private my_preferences file. isFirst returns true until setFirst
 * writes false, and apply saves that change in the background.
 */
package com.lorvadex.ai.manager

import android.content.Context
import android.content.SharedPreferences

class FirstTimeManager(context: Context) {
    private val reader: SharedPreferences

    fun isFirst():Boolean{
        return reader.getBoolean("is_first", true)
    }

    fun setFirst(){
        reader.edit().putBoolean("is_first", false).apply()
    }

    init {
        reader = context.getSharedPreferences(
            MY_PREFERENCES, Context.MODE_PRIVATE)
    }

    companion object {
        const val MY_PREFERENCES = "my_preferences"
    }
}
