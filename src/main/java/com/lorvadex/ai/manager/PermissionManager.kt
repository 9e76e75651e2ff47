/*
 * Wraps a Context to tell the UI whether every runtime permission in the shared list is granted
 * and whether any network is usable. When connectionCheck finds no network, it shows an
 * AlertDialog whose one button starts a settings Intent through the same Context. That Context
 * must therefore be able to show dialogs and start activities.
 */
package com.lorvadex.ai.manager

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.text.Html
import com.lorvadex.ai.R

class PermissionManager (private val context: Context) {
    /**
     * permissions is shared by every instance, and getPermissionList returns this same array, so a
     * caller's changes to it are seen by arePermissionsEnabled.
     */
    companion object {
        // Runtime Permission (Non-Android System-Level Permission)
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // True if there's no network connection; shows a dialog pointing to the settings
    fun connectionCheck(): Boolean {
        var isNoConnection = false
        // Reports no connection only when both checks fail, so a connected active network alone is
        // enough to skip the dialog.
        if (!isNetworkConnected() && !isOnline()) {
            val title: String = context.getString(R.string.txtAlertTidakAdaInternet)
            val desc: String = context.getString(R.string.txtAlertTidakAdaInternetArahan)
            errorDialog(title,desc,Settings.ACTION_SETTINGS)
            isNoConnection = true
        }
        return isNoConnection
    }

    // Alert Dialog creator
    fun errorDialog(title: String, pesan: String, tujuan: String) {
        val aksiSetting: String = context.getString(R.string.txtBukaSetting)
        AlertDialog.Builder(context)
                .setTitle(Html.fromHtml("<font color='#2c3e50'>" + title + "</font>"))
                .setMessage(pesan)
                .setPositiveButton(Html.fromHtml("<font color='#000'>" + aksiSetting + "</font>"),
                        object: DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // tujuan is used as the Intent action, and connectionCheck passes
                                // Settings.ACTION_SETTINGS.
                                val intent = Intent(tujuan)
                                context.startActivity(intent)
                            }

                        }).show()
    }

    fun arePermissionsEnabled(): Boolean {
        for (permission in permissions) {
            // Returns false at the first permission not granted, and true only after every entry
            // passes.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    fun getPermissionList(): Array<String> {
        return permissions
    }

    // Check any Internet Connection
    private fun isNetworkConnected(): Boolean {
        var haveConnectedNetwork = false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 21 the loop is skipped and false is returned, leaving the decision to
        // isOnline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val allNetworks = cm.allNetworks
            for (network in allNetworks) {
                val networkInfo = cm.getNetworkInfo(network)
                // WIFI or mobile data
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI
                        || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
                {
                    // The result is or-ed in, so one connected Wi-Fi or mobile network makes it
                    // true whatever order the networks come in.
                    haveConnectedNetwork = haveConnectedNetwork or networkInfo.isConnected
                }
            }
        }
        return haveConnectedNetwork
    }

    // Check the active network connection
    private fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
