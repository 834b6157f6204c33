package com.telderex.holy_owly

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The Play Store is not here: every AppUpdateManager of a running app is that app's one
 * FakeAppUpdateManager, which answers "no update" unless a test offers one.
 */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        private var playStore: Pair<Context, FakeAppUpdateManager>? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = playStore(context)

        fun playStore(context: Context): FakeAppUpdateManager {
            val app = context.applicationContext
            return playStore?.takeIf { it.first === app }?.second ?: FakeAppUpdateManager(app).also { playStore = app to it }
        }
    }
}
