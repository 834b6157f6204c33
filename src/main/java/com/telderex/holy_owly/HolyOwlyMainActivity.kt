/*
 * Hosts three layers in one activity: an intro video fragment, a React Native fragment, and a
 * Unity player that can be mounted over them. onCreate adds the intro and React fragments, sets
 * the Metro host preference in dev mode, and creates the UnityPlayer kept in UnityScene. The intro
 * is dismissed only once the video has finished and React has called displayApp, in whichever
 * order these happen. The first displayApp call also starts the Play in-app update check.
 * Lifecycle, configuration, focus, key and touch events are forwarded to the React instance
 * manager and, when it exists or is launched, to the Unity player.
 */
package com.telderex.holy_owly

import android.content.ComponentCallbacks2
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.telderex.holy_owly.modules.inAppUpdateModule.InAppUpdateModule
import com.telderex.holy_owly.modules.unityModule.unity.UnityFragment
import com.telderex.holy_owly.modules.unityModule.unity.UnityScene
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer

class HolyOwlyMainActivity : AppCompatActivity(),
    DefaultHardwareBackBtnHandler,
    BrandIntroFragmentListener,
    PermissionAwareActivity,
    IUnityPlayerLifecycleEvents {

    /**
     * Taken from the application's React Native host in onCreate and null until then, so every
     * forward to it uses a safe call.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var reactNativeFragment: HolyOwlyReactFragment? = null
    private var brandIntroFragment: BrandIntroFragment? = null

    /**
     * The two flags work together: whichever of displayApp and onPlayerDidFinishPlaying runs
     * second finds the other's flag set and removes the intro.
     */
    private var reactIsLoaded = false
    private var brandIntroVideoIsFinished = false

    private var containerBrandIntroFragment: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null rather than savedInstanceState stops the framework from restoring earlier
        // fragments, so after a recreate only the fragments added below exist.
        super.onCreate(null)
        setContentView(R.layout.holy_owly_main_activity)

        // 1. Setup Brand Intro View
        containerBrandIntroFragment = findViewById(R.id.fragment_container_brand_intro_view)

        // The activity itself is the listener, so the end of the video arrives in
        // onPlayerDidFinishPlaying.
        brandIntroFragment = BrandIntroFragment.newInstance(this)
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container_brand_intro_view, brandIntroFragment!!)
            .commit()

        // 2. Setup React Fragment
        reactNativeFragment = HolyOwlyReactFragment.newInstance("holy_owly")
        reactNativeFragment?.let {
            supportFragmentManager.beginTransaction()
                .add(R.id.reactNativeFragment, it)
                .commit()
        }

        // 3. Point the dev server host at Metro when dev support is enabled
        val application = application as MainApplication

        val reactInstanceManager = application.reactNativeHost.reactInstanceManager
        mReactInstanceManager = reactInstanceManager
        // The two constants are joined as host:port (port 8081) and stored under the preference
        // key that React Native's dev support reads for its debug server host.
        if (reactInstanceManager.devSupportManager.devSupportEnabled) {
            PreferenceManager
                .getDefaultSharedPreferences(applicationContext).edit()
                .putString(
                    Constant.REACT_DEBUG_HTTP_HOST_PREFERENCES_KEY,
                    "${Constant.METRO_DEV_IP}:${Constant.METRO_DEV_PORT}"
                )
                .apply()
        }

        // 4. Setup Unity Scene
        UnityScene.mUnityPlayer = UnityPlayer(this, this)

        // Requests an 8-bit-per-channel window format whose alpha byte is unused.
        window.setFormat(PixelFormat.RGBX_8888)
    }

    /**
     * Makes checkForUpdates run at most once per activity instance, even though displayApp can be
     * called twice.
     */
    private var isAlreadyAskUpdate = false
    private fun checkForUpdates() {
        if (isAlreadyAskUpdate) return
        isAlreadyAskUpdate = true

        // appUpdateManager is created lazily, on first use here.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // When the flexible download finishes, the user is offered a restart and the listener
        // unregisters itself. onDestroy unregisters it through the same field.
        updateListener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                launchRestartDialog(appUpdateManager)
                appUpdateManager.unregisterListener(updateListener)
            }
        }

        // Starts a flexible update flow when an update is available.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // If Play allows only immediate updates, no flow is started.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // The request code is matched in onActivityResult.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfoTask.result,
                        AppUpdateType.FLEXIBLE,
                        this,
                        InAppUpdateModule.REQUEST_CODE
                    )
                }
            }
        }

        // Registration does not wait for the info task, so install progress from any flow started
        // above reaches updateListener.
        appUpdateManager.registerListener(updateListener)
    }

    override fun onResume() {
        super.onResume()
        // Unity resumes before React here and is paused after React in onPause.
        if (UnityScene.mUnityPlayer != null) {
            UnityScene.mUnityPlayer!!.resume();
        }
        mReactInstanceManager?.onHostResume(this)
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(this)
        if (UnityScene.mUnityPlayer != null) {
            UnityScene.mUnityPlayer!!.pause();
        }
    }

    override fun onDestroy() {
        if (UnityScene.mUnityPlayer != null) {
            // Unity is shut down before React is told that the host is destroyed.
            UnityScene.mUnityPlayer!!.quit();
        }
        // A download that completes later must not reach this activity's restart dialog.
        if (::updateListener.isInitialized) appUpdateManager.unregisterListener(updateListener)
        mReactInstanceManager?.onHostDestroy(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory();

        if (UnityScene.mUnityPlayer != null) {
            UnityScene.mUnityPlayer!!.lowMemory();
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Only the critical running level triggers Unity's low-memory handling. Other levels go
        // only to the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            if (UnityScene.mUnityPlayer != null) {
                UnityScene.mUnityPlayer!!.lowMemory();
            }
        }
    }

    // Notify Unity & React of configuration change.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mReactInstanceManager?.onConfigurationChanged(this, newConfig)

        if (UnityScene.mUnityPlayer != null) {
            UnityScene.mUnityPlayer!!.configurationChanged(newConfig);
        };

        // Also broadcast to other components, with the Configuration carried as a Parcelable extra
        // named newConfig.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mReactInstanceManager?.onWindowFocusChange(hasFocus)

        if (UnityScene.mUnityPlayer != null) {
            UnityScene.mUnityPlayer!!.windowFocusChanged(hasFocus);
        }
    }

    /**
     * Assigned only in checkForUpdates, so code that reads it must first check isInitialized, as
     * onDestroy does.
     */
    private lateinit var updateListener: InstallStateUpdatedListener
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /**
     * The positive button installs the downloaded update through completeUpdate. Cancel only
     * dismisses the dialog and leaves the update pending.
     */
    private fun launchRestartDialog(manager: AppUpdateManager) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.update_title))
            .setMessage(getString(R.string.update_message))
            .setPositiveButton(getString(R.string.update_action)) { _: DialogInterface, _: Int ->
                manager.completeUpdate()
            }
            .setNegativeButton(getString(R.string.update_cancel)) { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }
            .create()
            .show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mReactInstanceManager?.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Update-flow failures are only logged. The result is still forwarded to React below for
        // every request code.
        if (requestCode == InAppUpdateModule.REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e("MY_APP", "Update flow failed! Result code: $resultCode")
            }
        }
        mReactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
    }

    private fun getLaunchOptions(message: String): Bundle? {
        val bundle = Bundle()
        bundle.putString("message", message)
        return bundle
    }

    /**
     * React Native calls this when JS does not handle back, and it falls through to the default
     * activity behaviour.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    /**
     * Every back press goes to React first, which calls invokeDefaultOnBackPressed if JS leaves it
     * unhandled.
     */
    override fun onBackPressed() {
        val application = application as MainApplication
        val reactInstanceManager = application.reactNativeHost.reactInstanceManager
        reactInstanceManager?.onBackPressed()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // ACTION_MULTIPLE events go to Unity when a player exists. With no player, the elvis
        // operator returns the default dispatch instead.
        return if (event.action == KeyEvent.ACTION_MULTIPLE) {
            UnityScene.mUnityPlayer?.injectEvent(event) ?: return super.dispatchKeyEvent(event)
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Starts as true, so key-ups are reported as handled unless Unity's injectEvent returns
        // false.
        var returnValue = true

        // The menu key opens React's dev options whenever a manager exists, before Unity can see
        // the event.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            val manager = mReactInstanceManager ?: return returnValue
            manager.showDevOptionsDialog()
            return returnValue
        }


        // While Unity is launched it gets every other key-up. Otherwise only back is acted on, by
        // React, and the key-up is still reported as consumed.
        if (UnityScene.isUnityPlayerLaunched) {
            returnValue = UnityScene.mUnityPlayer?.injectEvent(event) ?: true
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val manager = mReactInstanceManager ?: return returnValue
                manager.onBackPressed()
            }
        }

        return returnValue
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key-downs go to Unity only while it is launched. If the launched flag is set but there
        // is no player, the event is still reported as handled.
        return if (UnityScene.isUnityPlayerLaunched) {
            UnityScene.mUnityPlayer?.injectEvent(event) ?: true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (UnityScene.isUnityPlayerLaunched) {
            UnityScene.mUnityPlayer?.injectEvent(event) ?: true
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun onUnityPlayerQuitted() {}

    /**
     * Runs after unmountUnityPlayer's unload. It removes the tagged fragment and hides its
     * container, but mUnityPlayer is not cleared here.
     */
    override fun onUnityPlayerUnloaded() {
        Log.i("Unity", "Unity unloaded");

        val unityFragment =
            supportFragmentManager.findFragmentByTag(UNITY_PLAYER_FRAGMENT_TAG) as UnityFragment?
        unityFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
            findViewById<View>(R.id.fragment_container_view).visibility =
                View.INVISIBLE
        }
    }

    companion object {
        const val TAG = "HolyOwlyMainActivity"
        var UNITY_PLAYER_FRAGMENT_TAG = "unity_player_fragment"
    }

    /**
     * Example: if the video ends at 3s and React was ready at 1s, displayApp removes the intro
     * now. If React is not ready yet, the loader is shown until displayApp arrives.
     */
    override fun onPlayerDidFinishPlaying() {
        Log.e(TAG, "Video is finished")
        brandIntroVideoIsFinished = true
        if (reactIsLoaded) {
            displayApp()
        } else {
            brandIntroFragment?.displayLoader()
        }
    }

    /**
     * When React is ready first, this runs twice. The first call only sets reactIsLoaded, and the
     * second call, from onPlayerDidFinishPlaying, removes the intro.
     */
    fun displayApp() {
        checkForUpdates()
        if (brandIntroVideoIsFinished) {
            brandIntroFragment?.removeFragment()
            // The container is hidden at once because the fragment removal is committed
            // asynchronously.
            containerBrandIntroFragment?.visibility = View.GONE
            brandIntroFragment = null
        } else {
            reactIsLoaded = true
        }
    }

    /**
     * Holds React Native's listener for the latest request, and each new request overwrites it.
     */
    private var permissionListener: PermissionListener? = null

    override fun requestPermissions(
        permissions: Array<out String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        permissionListener = listener

        if (permissions != null) {
            // This calls the activity's two-argument platform requestPermissions, not this
            // three-argument override.
            requestPermissions(permissions, requestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val pl = permissionListener
        if (pl == null) {
            return
        }
        // The listener is cleared only when it reports that it handled the result, so it stays set
        // for request codes it does not claim.
        if (pl.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null
        }
    }

}

/**
 * Adds the fragment by class and tag and shows its container. It then gives the shared player
 * focus and resumes it before setting the launched flag, which sends key and touch input to Unity.
 */
fun HolyOwlyMainActivity.mountUnityPlayerFragment() {
    supportFragmentManager.beginTransaction()
        .setReorderingAllowed(true)
        .add(
            R.id.fragment_container_view,
            UnityFragment::class.java,
            null,
            HolyOwlyMainActivity.UNITY_PLAYER_FRAGMENT_TAG,
        )
        .commit();
    findViewById<FragmentContainerView>(R.id.fragment_container_view).visibility =
        View.VISIBLE;
    UnityScene.mUnityPlayer?.windowFocusChanged(true);
    UnityScene.mUnityPlayer?.requestFocus();
    UnityScene.mUnityPlayer?.resume();
    UnityScene.isUnityPlayerLaunched = true;
}

/**
 * Only asks Unity to unload and stops sending input to it. The fragment is removed later, in
 * onUnityPlayerUnloaded.
 */
fun HolyOwlyMainActivity.unmountUnityPlayer() {
    UnityScene.mUnityPlayer?.unload();
    UnityScene.isUnityPlayerLaunched = false;
}
