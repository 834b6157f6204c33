/*
 * Lets JavaScript open a camera QR scanner and receive the decoded text through a promise.
 * openQRCodeScanner stores a callback that resolves the promise. It then either shows the scanner
 * fragment at once or first asks for camera permission through React Native's permission-aware
 * activity. The permission result comes back through onRequestPermissionsResult, which runs the
 * callback stored under the request code. A decoded code reaches onQRCodeDecoded from the
 * fragment, which fires the stored promise callback.
 */
package com.telderex.holy_owly.modules.qrCodeScannerModule

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.telderex.holy_owly.HolyOwlyMainActivity
import com.telderex.holy_owly.R
import com.telderex.holy_owly.modules.qrCodeScannerModule.qrCodeScanner.QRCodeScannerFragment
import com.telderex.holy_owly.modules.qrCodeScannerModule.qrCodeScanner.QRCodeScannerFragmentListener

class QRCodeScannerModule(private val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext), PermissionListener, QRCodeScannerFragmentListener {

    companion object {
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 34
        private const val MODULE_NAME = "QRCodeScannerModule"
    }

    private var qrCodeScannerFragment: QRCodeScannerFragment? = null

    /**
     * Read at each call, so a recreated activity replaces the destroyed one.
     */
    private val mainActivity: Activity? get() = reactApplicationContext.currentActivity

    /**
     * Replaced on every open, so only the most recent promise is resolved by a later decode.
     */
    private var qrCodeCallback: Callback? = null

    /**
     * Keyed by request code; only one code is used, so a new request replaces the pending
     * callback.
     */
    private val permissionsCallbacks = SparseArray<Callback>()


    @ReactMethod
    fun openQRCodeScanner(promise: Promise) {
        Log.e(MODULE_NAME,"openQRCodeScanner")
        // The decoded text arrives as the first callback argument and is cast to String before
        // resolving.
        qrCodeCallback = Callback {
            promise.resolve(it[0] as String)
        }
        // Fragment transactions and permission prompts need the main activity, so all the work is
        // posted to its UI thread.
        if (mainActivity is HolyOwlyMainActivity) {
            currentActivity?.runOnUiThread {
                if (checkPermissions()) {
                    displayQRCodeScannerFragment()
                } else {
                    requestPermissions()
                }
            }
        }
    }

    /**
     * Returns false when the host is not the main activity, which sends the caller into
     * requestPermissions.
     */
    private fun checkPermissions(): Boolean {
        val activity = mainActivity
        if (activity !is HolyOwlyMainActivity) return false

        return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermissions() {
        val appContext = reactApplicationContext.baseContext
        if (appContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            displayQRCodeScannerFragment()
        }
        // getPermissionAwareActivity throws IllegalStateException when there is no activity or it
        // cannot handle permissions; that case is caught and logged here.
        try {
            getPermissionAwareActivity()?.let { permissionAwareActivity ->
                permissionsCallbacks.put(
                    REQUEST_PERMISSIONS_REQUEST_CODE,
                    Callback {
                        // Arguments follow the order that onRequestPermissionsResult passes: the
                        // grant results first, then the activity.
                        val grantResults = it[0] as IntArray
                        // The array can be empty when the user dismisses the request, and index 0
                        // is CAMERA because it is the only permission asked for.
                        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            displayQRCodeScannerFragment()
                        } else {
                            val activity = it[1] as PermissionAwareActivity

                            val showRationale =
                                activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                            if (showRationale) {
                                openSettings()
                            } else {
                                openSettings()
                            }
                        }
                    }
                )
                // Passing this module as the listener routes the system result to
                // onRequestPermissionsResult with REQUEST_PERMISSIONS_REQUEST_CODE.
                permissionAwareActivity.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA
                    ), REQUEST_PERMISSIONS_REQUEST_CODE, this
                )
            }
        } catch (e: IllegalStateException) {
            Log.e(MODULE_NAME, "ERROR_INVALID_ACTIVITY")
        }
    }

    /**
     * Each call creates a new fragment with this module as its listener and adds it into
     * R.id.container. The commit runs asynchronously, so the fragment appears after this returns.
     */
    private fun displayQRCodeScannerFragment() {
        val fragment = QRCodeScannerFragment.newInstance(this)
        qrCodeScannerFragment = fragment
        val activity = mainActivity
        if (activity is HolyOwlyMainActivity) {
            activity.supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.container,
                    fragment
                )
                .commit()
        }
    }

    /**
     * Opens the system details page for this app so the user can grant camera access by hand.
     * FLAG_ACTIVITY_NEW_TASK is required because the intent starts from the application context,
     * not from an activity.
     */
    private fun openSettings() {
        try {
            val appContext = reactApplicationContext
            val intent = Intent()
            val packageName = appContext.packageName
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.fromParts("package", packageName, null)
            appContext.startActivity(intent)
        } catch (e: Exception) {
            Log.e(MODULE_NAME, e.toString())
        }
    }

    private fun getPermissionAwareActivity(): PermissionAwareActivity? {
        val activity = currentActivity
        if (activity == null) {
            throw IllegalStateException(
                "Tried to use permissions API while not attached to an Activity."
            )
        } else if (activity !is PermissionAwareActivity) {
            throw IllegalStateException(
                "Tried to use permissions API but the host Activity doesn't" +
                        " implement PermissionAwareActivity."
            )
        }
        return activity
    }

    /**
     * Runs the callback stored for the request code with the grant results and the activity. It
     * then removes the callback and returns true to tell the host that the result was handled.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    )
            = permissionsCallbacks[requestCode].invoke(grantResults, getPermissionAwareActivity()).run {
        permissionsCallbacks.remove(requestCode)
        true
    }

    /**
     * If no scan was opened the callback is null and the decoded code is dropped.
     */
    override fun onQRCodeDecoded(qrCode: String) {
        qrCodeCallback?.invoke(qrCode)
    }

    override fun getName() = MODULE_NAME

}
