/*
 * Exposes one method to React Native JavaScript that asks the main activity to show the app once
 * the script side reports it has loaded. The call arrives off the UI thread, so the activity work
 * is posted to the UI thread.
 */
package com.telderex.holy_owly.modules.brandIntro

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.telderex.holy_owly.HolyOwlyMainActivity

class BrandIntroModule(private val reactContext: ReactApplicationContext)
       : ReactContextBaseJavaModule(reactContext) {

       companion object {
              const val MODULE_NAME = "BrandIntroModule"
       }

       override fun getName() = MODULE_NAME

       @ReactMethod
       fun displayApp() {
              Log.e(MODULE_NAME, "App is loaded")
              // The safe cast gives null when there is no current activity or it is another type,
              // and the posted block then does nothing.
              val activity = currentActivity as? HolyOwlyMainActivity
              UiThreadUtil
                      .runOnUiThread {
                             activity?.displayApp()
                      }
       }
}
