package com.lorvadex.ai.view

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.lorvadex.ai.R

/**
 * Asks the user's name and stores it as "name" in the default shared preferences, where
 * HomeScreen, its chat log and the feedback dialog read it.
 */
class GettingName : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getting_name)

        val inputNama: EditText = findViewById(R.id.inputNama)
        findViewById<Button>(R.id.btnSimpanNama).setOnClickListener {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("name", inputNama.text.toString().trim()).apply()
            startActivity(Intent(this, HomeScreen::class.java))
        }
    }
}
