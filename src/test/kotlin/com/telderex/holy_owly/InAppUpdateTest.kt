/*
 * Tests the in-app update flows against the FakeAppUpdateManager that
 * ShadowAppUpdateManagerFactory hands the app in place of the Play Store. BrandIntroModule's
 * displayApp starts the flexible flow, and InAppUpdateModule's updateAppFromStore starts a flow
 * from JavaScript. A finished download shows a restart dialog built from the app's update strings.
 * The test moves the fake's state forward by hand, and await lets the app's listeners react.
 */
package com.telderex.holy_owly

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallErrorCode
import com.telderex.holy_owly.modules.brandIntro.BrandIntroModule
import com.telderex.holy_owly.modules.inAppUpdateModule.InAppUpdateModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {
    private val bridge = ReactBridge()
    /**
     * The fake is keyed by application context, so this is the same instance the app's modules
     * get.
     */
    private val playStore = ShadowAppUpdateManagerFactory.playStore(bridge.activity)

    private fun displayApp() {
        bridge.module<BrandIntroModule>().displayApp()
        await()
    }

    @Test
    fun displayAppRunsTheFlexibleUpdateOnceAndOffersARestartWhenDownloaded() {
        playStore.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        displayApp()
        assertTrue(playStore.isConfirmationDialogVisible)
        playStore.userAcceptsUpdate()
        playStore.downloadStarts()
        // A second displayApp while the download runs must not start another flow; the single
        // dialog below depends on it.
        displayApp()

        playStore.downloadCompletes()
        await()
        val dialog = ShadowDialog.getShownDialogs().single() as AlertDialog
        // The message and title views are read from the shown AlertDialog and compared with the
        // app's string resources in that order.
        val texts = listOf(android.R.id.message, androidx.appcompat.R.id.alertTitle).map { dialog.findViewById<TextView>(it)!!.text.toString() }
        val strings = listOf(R.string.update_message, R.string.update_title).map { bridge.activity.getString(it) }
        assertEquals(strings, texts)
        assertEquals(bridge.activity.getString(R.string.update_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        val restart = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(bridge.activity.getString(R.string.update_action), restart.text)
        // Choosing restart must complete the update, which makes the fake show its install splash
        // screen.
        restart.performClick()
        await()
        assertTrue(playStore.isInstallSplashScreenVisible)
    }

    @Test
    fun javaScriptStartsTheImmediateFlowAndAFailedFlowIsLogged() {
        playStore.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        // With an immediate update available, true starts the immediate flow.
        bridge.module<InAppUpdateModule>().updateAppFromStore(true)
        await()
        assertTrue(playStore.isImmediateFlowVisible)

        shadowOf(bridge.activity).callOnActivityResult(InAppUpdateModule.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        // A cancelled result has code 0 and is logged once under the MY_APP tag.
        assertEquals("Update flow failed! Result code: 0", ShadowLog.getLogsForTag("MY_APP").single().msg)
    }

    @Test
    fun noFlowStartsWithoutItsTypeAllowedOrAfterAFailedCheck() {
        playStore.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // With only a flexible update available, true starts no immediate flow.
        bridge.module<InAppUpdateModule>().updateAppFromStore(true)
        await()
        assertFalse(playStore.isImmediateFlowVisible)

        // The error code makes the fake's update check fail, so false starts no flexible flow.
        playStore.setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE)
        bridge.module<InAppUpdateModule>().updateAppFromStore(false)
        await()
        assertFalse(playStore.isConfirmationDialogVisible)
    }

    @Test
    fun aDownloadEndingAfterTheActivityIsDestroyedOffersNoRestart() {
        // A second activity shares the application, and with it the same fake Play Store.
        val controller = Robolectric.buildActivity(HolyOwlyMainActivity::class.java).setup()
        playStore.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        controller.get().displayApp()
        await()
        playStore.userAcceptsUpdate()
        playStore.downloadStarts()
        controller.pause().stop().destroy()

        playStore.downloadCompletes()
        await()
        // The activity is destroyed before the download ends, so no restart dialog may appear.
        assertEquals(emptyList<Dialog>(), ShadowDialog.getShownDialogs())
    }
}
