/*
 * Callback through which the scanner fragment hands over decoded QR text.
 */
package com.telderex.holy_owly.modules.qrCodeScannerModule.qrCodeScanner

interface QRCodeScannerFragmentListener {
  fun onQRCodeDecoded(qrCode: String)
}
