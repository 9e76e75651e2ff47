/*
 * Shows the app's preference screen and applies the saved theme to it. The activity reads
 * themePref, sets the matching style, then hosts SettingsFragment, which loads the preference XML
 * and listens for changes. Pitch and kecepatan changes call speakOut on the fragment's own
 * TTSManager, and a theme change speaks a string and relaunches SettingsActivity so the new style
 * takes effect. The activity's TTSManager gets berhenti on pause and back, and destroy in
 * onDestroy.
 */
package com.lorvadex.ai.view

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import com.lorvadex.ai.R
import com.lorvadex.ai.manager.TTSManager

class SettingsActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences

    private lateinit var tts: TTSManager

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The theme is set before super.onCreate and setContentView because views inflate with the
        // theme active then; a missing key yields "Light", and any value other than "Dark" gets
        // AppTheme.
        val theme = prefs.getString("themePref","Light")
        if (theme=="Dark") setTheme(R.style.AppThemeNight) else setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_activity)


        // Separate from the fragment's TTSManager; only this instance is handled by the lifecycle
        // methods below.
        tts = TTSManager(this)

        supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()


        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity, then HomeScreen is started explicitly.
        super.onBackPressed()
        tts.berhenti()
        startActivity(Intent(this, HomeScreen::class.java))
    }
    override fun onPause() {
        super.onPause()
        tts.berhenti()
    }

    override fun onDestroy() {
        super.onDestroy()
        tts.destroy()
    }

    class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

        private var pitchSeekbar: SeekBarPreference? = null
        private var speedSeekbar: SeekBarPreference? = null

        private lateinit var prefs: SharedPreferences

        private lateinit var tts: TTSManager

        /**
         * Returning true accepts and stores the new value; other keys are accepted without
         * speaking.
         */
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            if (preference?.key == "pitch") {
                tts.speakOut("hai ini test suara")
            }
            if (preference?.key == "kecepatan") {
                tts.speakOut("hai ini test kecepatan")
            }
            return true
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // context is the hosting SettingsActivity while attached, so the cast holds.
            tts = TTSManager(context as Activity)
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
            val versionApps = findPreference<Preference>("versionApp")
            versionApps?.title = "Version Apps : " + "0.8"



            //seekbar change listener
            pitchSeekbar = findPreference("pitch")
            speedSeekbar = findPreference("kecepatan")
            pitchSeekbar?.onPreferenceChangeListener = this
            speedSeekbar?.onPreferenceChangeListener = this


            //list tema
            val list = findPreference<ListPreference>("themePref")
            list?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
                    val value = o.toString()
                    when (value) {
                        "Light" -> {
                            tts.speakOut(activity?.getString(R.string.modeTerang).toString())
                            // The relaunched activity reads themePref in its onCreate, which runs
                            // after this listener returns true and the choice is saved.
                            restartApp()
                        }
                        "Dark" -> {
                            tts.speakOut(activity?.getString(R.string.modeGelap).toString())
                            restartApp()
                        }
                    }
                    return true
                }
            }
        }


        /**
         * Finishing the current instance after starting the new one keeps a single settings screen
         * on the stack, and its onDestroy releases the old TTSManager.
         */
        private fun restartApp() {
            val intent = Intent(requireActivity(), SettingsActivity::class.java)
            startActivity(intent)
            activity?.finish()



        }

    }

}
