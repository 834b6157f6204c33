// Small working replacement for the code-scanner library (com.budiyev.android.codescanner), which
// no registry serves: only the members QRCodeScannerFragment uses. It opens the camera, takes its
// preview frames and decodes them with zxing.
package com.budiyev.android.codescanner

import android.content.Context
import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

@Suppress("DEPRECATION")
class CodeScanner(context: Context, scannerView: CodeScannerView) {

    companion object {
        /** The first camera facing away from the screen. */
        const val CAMERA_BACK = -1
    }

    var camera = CAMERA_BACK
    var formats: List<BarcodeFormat> = listOf(BarcodeFormat.QR_CODE)
    var autoFocusMode = AutoFocusMode.CONTINUOUS
    var scanMode = ScanMode.SINGLE
    var isAutoFocusEnabled = true
    var isFlashEnabled = false
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null

    private var openCamera: Camera? = null
    private val reader = MultiFormatReader()

    /**
     * Opens the camera and decodes its preview frames until a code is found.
     */
    fun startPreview() {
        if (openCamera != null) return
        try {
            val cameraId = if (camera == CAMERA_BACK) backCameraId() else camera
            val opened = Camera.open(cameraId)
            openCamera = opened
            opened.parameters = opened.parameters.apply {
                if (isAutoFocusEnabled && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE in supportedFocusModes.orEmpty()) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                if (Camera.Parameters.FLASH_MODE_TORCH in supportedFlashModes.orEmpty()) {
                    flashMode = if (isFlashEnabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                }
            }
            reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
            opened.setPreviewCallback { frame, _ -> decode(frame) }
            opened.startPreview()
        } catch (e: Exception) {
            releaseCamera()
            errorCallback?.onError(e)
        }
    }

    /** Stops decoding and closes the camera; startPreview opens it again. */
    fun releaseResources() = releaseCamera()

    private fun backCameraId(): Int {
        val info = Camera.CameraInfo()
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: throw IllegalStateException("No back camera")
    }

    /** Preview frames come in the camera's default NV21 format, whose first plane is luminance. */
    private fun decode(frame: ByteArray?) {
        val size = openCamera?.parameters?.previewSize ?: return
        frame ?: return
        val source = PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width, size.height, false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
            return
        } finally {
            reader.reset()
        }
        if (scanMode == ScanMode.SINGLE) releaseCamera()
        decodeCallback?.onDecoded(result)
    }

    private fun releaseCamera() {
        openCamera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        openCamera = null
    }
}
