// Part of a small working replacement for the code-scanner library, which no registry serves: only
// what QRCodeScannerFragment uses. See CodeScanner.kt and the README.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The area the scanner fills.
 */
class CodeScannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
