/*
 * Tests QRCodeScannerModule on Robolectric: the scanner fragment opening, the camera permission
 * request and both answers, and a QR code decoded from a synthetic preview frame into the promise.
 * It also covers closing with the back button and opening again after the activity is recreated.
 * ShadowPreviewCamera replaces Robolectric's camera shadow and keeps the camera whose preview
 * started, so the test can feed that camera a frame through its preview callback. Its static field
 * outlives each test, so the test class's init resets it.
 */
package com.telderex.holy_owly

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.Camera
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.telderex.holy_owly.modules.qrCodeScannerModule.QRCodeScannerModule
import com.telderex.holy_owly.modules.qrCodeScannerModule.qrCodeScanner.QRCodeScannerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

/** Keeps the camera whose preview runs, so the test can show it a frame. */
@Implements(Camera::class)
class ShadowPreviewCamera : ShadowCamera() {
    /**
     * Robolectric injects the real Camera this shadow stands for.
     */
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun startPreview() {
        super.startPreview()
        previewing = camera
    }

    companion object {
        /**
         * Static, so tests can reach it without a handle to the shadow; it holds the last camera
         * whose preview started, and stays null until then.
         */
        var previewing: Camera? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPreviewCamera::class])
class QRCodeScannerModuleTest {
    private val bridge = ReactBridge()
    private val activity = bridge.activity
    private val application = shadowOf(activity.application)
    private val module = bridge.module<QRCodeScannerModule>()
    private val recorder = RecordingPromise()

    init {
        // One back-facing camera with id 0 gives the scanner a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowPreviewCamera.previewing = null
    }

    /**
     * The cast is nullable, so a missing fragment yields null rather than an exception.
     */
    private fun scanner() = activity.supportFragmentManager.findFragmentById(R.id.container) as QRCodeScannerFragment?

    private fun openScanner() {
        module.openQRCodeScanner(recorder.promise)
        await()
    }

    private fun answerPermission(result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // The answer reuses the request's own code and permissions, so the activity routes it to
        // whatever asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        await()
    }

    /** Shows the camera an NV21 frame whose luminance plane holds the QR code of text. */
    private fun showQRCode(text: String) {
        val camera = ShadowPreviewCamera.previewing!!
        val size = camera.parameters.previewSize
        // The code is a square whose side is the preview height.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height)
        // NV21 needs width times height luminance bytes plus half as many chroma bytes, so a 4 by
        // 2 frame needs 12. Every byte starts at -1, the brightest luminance.
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        // Each dark module of the code becomes luminance 0 at row y, column x of the first plane.
        for (y in 0 until code.height) for (x in 0 until code.width) if (code[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        await()
    }

    @Test
    fun grantedCameraScansACodeIntoThePromise() {
        application.grantPermissions(CAMERA)
        openScanner()
        assertNotNull(scanner())
        showQRCode("holy owly")
        // The decoded text resolves the promise, and the scanner closes afterwards.
        assertEquals("resolve" to listOf("holy owly"), recorder.settled)
        assertNull(scanner())
    }

    @Test
    fun withoutCameraTheActivityAsksAndAGrantOpensTheScanner() {
        application.denyPermissions(CAMERA)
        openScanner()
        // While permission is denied, nothing opens until the request is answered.
        assertNull(scanner())
        answerPermission(PERMISSION_GRANTED)
        assertNotNull(scanner())
    }

    @Test
    fun aDeniedCameraOpensTheAppSettings() {
        application.denyPermissions(CAMERA)
        openScanner()
        answerPermission(PERMISSION_DENIED)
        val settings = application.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // A denial sends the user to this app's details page in the system settings.
        assertEquals(Uri.parse("package:com.telderex.holy_owly"), settings.data)
        assertNull(scanner())
    }

    @Test
    fun backButtonClosesTheScannerAndFreesTheCamera() {
        application.grantPermissions(CAMERA)
        openScanner()
        val camera = ShadowPreviewCamera.previewing!!
        scanner()!!.requireView().findViewById<View>(R.id.backButton).performClick()
        await()
        assertNull(scanner())
        // Closing the scanner must release the camera whose preview it started.
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun aRecreatedActivityShowsTheNextScanner() {
        // This test uses its own activity and bridge, because it needs the controller in order to
        // recreate the activity.
        val controller = Robolectric.buildActivity(HolyOwlyMainActivity::class.java).setup()
        val bridge = ReactBridge(controller.get())
        val module = bridge.module<QRCodeScannerModule>()
        application.grantPermissions(CAMERA)
        module.openQRCodeScanner(recorder.promise)
        await()
        controller.recreate()
        // The context is resumed on the new activity instance, so the module uses it for the next
        // scanner.
        bridge.context.onHostResume(controller.get())

        module.openQRCodeScanner(recorder.promise)
        await()
        // The scanner must be attached to the recreated activity's fragment manager.
        assertNotNull(controller.get().supportFragmentManager.findFragmentById(R.id.container))
    }
}
