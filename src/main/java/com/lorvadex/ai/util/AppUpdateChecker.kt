package com.lorvadex.ai.util

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Asks Google Play whether a newer version exists and, when one does, starts the immediate update
 * flow. The app always uses the real manager; only tests hand in another.
 */
class AppUpdateChecker(
    private val activity: Activity,
    private val updateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
) {

    companion object {
        const val REQUEST_UPDATE = 530
    }

    /**
     * byUser true: the user asked for the check, so they are told when there is no update.
     */
    fun checkForUpdate(byUser: Boolean) {
        updateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_UPDATE)
                } else if (byUser) {
                    Toast.makeText(activity, "Aplikasi sudah versi terbaru", Toast.LENGTH_SHORT).show()
                }
            }
            // Without the store (no Play, no network) the check fails quietly.
            .addOnFailureListener { Log.e("UPDATE CHECK", it.toString()) }
    }
}
