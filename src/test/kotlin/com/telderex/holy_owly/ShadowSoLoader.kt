package com.telderex.holy_owly

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The JVM has none of React Native's native libraries: SoLoader starts in its test mode, so the
 * real React host is built and whatever needs a native library fails where it is used.
 */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, isNativeExopackage: Boolean) = SoLoader.setInTestMode()
    }
}
