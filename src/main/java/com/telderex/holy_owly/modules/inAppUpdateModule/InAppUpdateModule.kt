/*
 * Starts a Google Play in-app update when JavaScript asks for one. The module builds an update
 * manager for the current activity and asks Play for update info. When an update is available or
 * already running, it starts either an immediate or a flexible flow. The outcome is delivered to
 * the activity's result handling under REQUEST_CODE.
 */
package com.telderex.holy_owly.modules.inAppUpdateModule

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdateModule(private val reactContext: ReactApplicationContext)
       : ReactContextBaseJavaModule(reactContext) {
       companion object {
              /**
               * Public so the activity can match this code when the update flow reports back
               * through its activity result.
               */
              const val REQUEST_CODE = 13
              private const val MODULE_NAME = "InAppUpdate"
       }

       override fun getName() = MODULE_NAME

       @ReactMethod
       fun updateAppFromStore(isForce: Boolean) {
              // Without a current activity nothing is checked or started, and JavaScript gets no
              // signal of that.
              currentActivity?.let { activity ->
                     val updateManager = AppUpdateManagerFactory
                                     .create(activity)
                     // appUpdateInfo is a Play Core task, and the listener fires only once it
                     // succeeds, so a failed check starts no flow.
                     updateManager.appUpdateInfo.let { info ->
                            info.addOnSuccessListener {
                                   // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS covers an update that
                                   // is already running, so calling again resumes it. For example,
                                   // isForce true selects IMMEDIATE, which takes over the screen
                                   // until the update completes.
                                   if (info.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                           || info.result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                                          // The flow starts only when the requested type is
                                          // allowed.
                                          if (info.result.isUpdateTypeAllowed(if (isForce) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE)) updateManager.startUpdateFlowForResult(
                                                  info.result,
                                                   if (isForce) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                                                   activity, REQUEST_CODE
                                          )
                            }
                     }
              }
       }
}
