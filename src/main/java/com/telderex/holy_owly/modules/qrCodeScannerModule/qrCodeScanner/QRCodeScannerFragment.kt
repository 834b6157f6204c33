/*
 * Shows a back-camera preview that decodes one QR code, hands its text to the listener and then
 * removes itself from the parent fragment manager. onViewCreated builds the back button and the
 * scanner. onStart and onStop then open and free the camera through that same scanner, so they
 * rely on setup having run first. Decoding, a camera error and the back button all end in the same
 * removal transaction.
 */
package com.telderex.holy_owly.modules.qrCodeScannerModule.qrCodeScanner

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.facebook.react.bridge.UiThreadUtil
import com.google.zxing.BarcodeFormat
import com.telderex.holy_owly.R
import java.util.Objects

class QRCodeScannerFragment(private val listener: QRCodeScannerFragmentListener?) : Fragment() {
  companion object {
    const val TAG = "QRCodeScannerFragment"

    @JvmStatic
    fun newInstance(listener: QRCodeScannerFragmentListener?): QRCodeScannerFragment {
      // Static factory for Java callers that only passes the listener through to the constructor.
      return QRCodeScannerFragment(listener)
    }
  }

  /**
   * Assigned only in setupBarcodeView. onStart and onStop read it afterwards.
   */
  private lateinit var codeScanner: CodeScanner
  private var backButton: ImageView? = null
  // -------------------------------------------------------------------------
  //region Fragment methods
  // -------------------------------------------------------------------------
  private var mContext: Context? = null
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Kept so that setupBarcodeView can take the application context from it.
    mContext = context
  }

  override fun onStart() {
    super.onStart()
    codeScanner.startPreview()
  }

  override fun onStop() {
    // Frees the camera that onStart opened, whether the scanner closes or is hidden.
    codeScanner.releaseResources()
    super.onStop()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_qr_code_scanner, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupBackButton()
    setupBarcodeView()
  }
  //endregion
  // -------------------------------------------------------------------------

  // -------------------------------------------------------------------------
  //region Setup Views
  // -------------------------------------------------------------------------
  private fun setupBackButton() {
    // requireNonNull throws at once if the inflated layout has no backButton view.
    backButton = Objects.requireNonNull(view?.findViewById(R.id.backButton))
    backButton?.setOnClickListener { removeFragment() }
  }

  private fun setupBarcodeView() {
    // The scanner is built on the application context. Setup stops here when no context has been
    // attached.
    val contextApplication = this@QRCodeScannerFragment.mContext?.applicationContext ?: return
    val rootView = this@QRCodeScannerFragment.view ?: return
    val scannerView = rootView.findViewById<CodeScannerView>(R.id.scanerView)

    codeScanner = CodeScanner(contextApplication, scannerView)
    codeScanner.camera = CodeScanner.CAMERA_BACK
    codeScanner.formats = listOf(BarcodeFormat.QR_CODE) // list of type BarcodeFormat, ex: listOf(BarcodeFormat.QR_CODE)
    codeScanner.autoFocusMode = AutoFocusMode.CONTINUOUS
    codeScanner.scanMode = ScanMode.SINGLE // or CONTINUOUS or PREVIEW
    codeScanner.isAutoFocusEnabled = true // Whether to enable auto focus or not
    codeScanner.isFlashEnabled = false // Whether to enable flash or not
    // The decoded text is handled on the UI thread, where the listener call and the fragment
    // transaction take place.
    codeScanner.decodeCallback = DecodeCallback { result ->
      UiThreadUtil.runOnUiThread {
        Log.d(TAG, "QRCode decoded: ${result.text}") // print the scanned code
        listener?.onQRCodeDecoded(result.text) // safe call for null pointer protection
        // The listener is called first, so it gets the text before the fragment is removed.
        removeFragment()
      }
    }

    // The error is logged on the callback's own thread, and only the removal is posted to the UI
    // thread.
    codeScanner.errorCallback = ErrorCallback { error ->
      Log.e(TAG, "Camera initialization error: ${error.message}")
      UiThreadUtil.runOnUiThread {
        removeFragment()
      }
    }
  }
  //endregion
  // -------------------------------------------------------------------------

  // -------------------------------------------------------------------------
  //region Close fragment
  // -------------------------------------------------------------------------
  private fun removeFragment() {
    // The transaction runs only when the parent manager still holds a fragment under this
    // fragment's id. Otherwise nothing happens.
    parentFragmentManager.findFragmentById(id)?.let {
      parentFragmentManager.beginTransaction()
        .setReorderingAllowed(true)
        .remove(this)
        .commit()
    }
  }
  //endregion
  // -------------------------------------------------------------------------
}
