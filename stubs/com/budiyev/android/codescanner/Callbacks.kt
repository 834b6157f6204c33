// Part of a small working replacement for the code-scanner library, which no registry serves: only
// what QRCodeScannerFragment uses. See CodeScanner.kt and the README.
package com.budiyev.android.codescanner

import com.google.zxing.Result

/** Gets each code decoded from the camera preview. */
fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

/** Gets what made the camera fail. */
fun interface ErrorCallback {
    fun onError(error: Throwable)
}

enum class AutoFocusMode { CONTINUOUS }

/** SINGLE stops the preview after the first decoded code. */
enum class ScanMode { SINGLE }
