/*
 * Runs a three-page onboarding slider, then gates entry to GettingName on runtime permissions. A
 * DotsIndicator shares the ViewPager and both buttons, follows page changes through its listener,
 * and reports through nextAction whether a next press should leave the walkthrough. Leaving calls
 * moveGranted directly below API 23 or when arePermissionsEnabled returns true; otherwise the
 * missing permissions are requested with code 101, and onRequestPermissionsResult either calls
 * moveGranted or shows PermissionManager's error dialog with the system settings action.
 */
package com.lorvadex.ai.view

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.lorvadex.ai.R
import com.lorvadex.ai.adapter.SliderAdapter
import com.lorvadex.ai.manager.DialogManager
import com.lorvadex.ai.manager.FirstTimeManager
import com.lorvadex.ai.manager.PermissionManager
import com.lorvadex.ai.util.DotsIndicator
import com.lorvadex.ai.util.NotificationHelper

class WalkthroughScreen : AppCompatActivity() , NotificationHelper {

    private lateinit var checkFirst: FirstTimeManager
    private lateinit var izin : PermissionManager
    private lateinit var dialog: DialogManager
    private lateinit var dotIndicator: DotsIndicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough_screen)

        checkFirst = FirstTimeManager(this)
        izin = PermissionManager(this)

        val slider : ViewPager = findViewById(R.id.viewSlider)
        slider.adapter = SliderAdapter(this)

        //dotIndicator
        val linearLayout : LinearLayout = findViewById(R.id.linearLayout)
        val backButton : Button = findViewById(R.id.btnBackWalkthrough)
        val nextButton : Button = findViewById(R.id.btnNextWalkthrough)
        dotIndicator = DotsIndicator(3,linearLayout,this,backButton,nextButton,slider)
        dotIndicator.addDotsIndicator()

        //set Listener View
        slider.addOnPageChangeListener(dotIndicator.viewListener)

        //action button
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Only a true result from nextAction leads on to the permission check; otherwise
                // the press is left to DotsIndicator.
                if (dotIndicator.nextAction()) {
                    // Runtime permissions exist from API 23; below it permissions are granted at
                    // install, so moveGranted runs at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (izin.arePermissionsEnabled()) {
                            moveGranted()
                        } else {
                            requestMultiplePermissions()
                        }
                    }else {
                        moveGranted()
                    }

                }

            }
        })

        backButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                dotIndicator.backAction()
            }
        })

        dialog = DialogManager(this)

    }


    /**
     * Collects only permissions not yet granted, so the system dialog asks for just those.
     * checkSelfPermission and requestPermissions are API 23 Activity methods, which is why this is
     * called only from the M branch.
     */
    private fun requestMultiplePermissions() {
        val remainingPermissions : MutableList<String> = arrayListOf()
        // check permission
        for (permission in izin.getPermissionList()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                remainingPermissions.add(permission)
            }
        }
        // request permission (if has denied permission)
        requestPermissions(remainingPermissions.toTypedArray(), 101)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> {
                var showRationale = false
                // An empty grantResults, as when the request is cancelled, makes any() false and
                // the flow goes on to moveGranted.
                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    for (permission in permissions) {
                        // The rationale check is true only for a permission that was denied
                        // without "don't ask again".
                        if (shouldShowRequestPermissionRationale(permission)) {
                            showRationale = true
                            break
                        }
                    }

                    if (showRationale) {
                        // some permission was denied: explain and point the user to the settings
                        val textAlert = getString(R.string.txtAlertIzinkanPermission)
                        val textArahan = getString(R.string.txtAlertIzinkanPermissionArahan)
                        izin.errorDialog(textAlert,textArahan,Settings.ACTION_SETTINGS)

                    } else {
                        // "don't ask again": requests are now denied unasked, so only the settings
                        // can grant them
                        izin.errorDialog(getString(R.string.txtAlertIzinkanPermission),
                            getString(R.string.txtAlertIzinkanPermissionArahan), Settings.ACTION_SETTINGS)
                    }
                } else {
                    // Reached when every requested permission came back granted.
                    moveGranted()
                }
                return
            }
        }
    }



    //move to activity GettingName
    private fun moveGranted(){
        // The FirstTimeManager flag is set before moving on; this activity is not finished, so
        // back from GettingName returns to the walkthrough.
        checkFirst.setFirst()
        val intent = Intent (this,GettingName::class.java)
        startActivity(intent)
    }

}
