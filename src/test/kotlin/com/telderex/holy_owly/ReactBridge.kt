package com.telderex.holy_owly

import android.os.Looper
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.mockito.Mockito.RETURNS_DEEP_STUBS
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the app as Android does: MainApplication, then the launcher activity, resumed. */
fun startApp(): HolyOwlyMainActivity = Robolectric.buildActivity(HolyOwlyMainActivity::class.java).setup().get()

/** Runs the main looper until the condition holds; work on other threads gets twenty seconds. */
fun await(condition: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/**
 * Plays React Native's bridge and JavaScript: the app's native modules are created as the bridge
 * creates them, from the packages of MainApplication's React host, on a context resumed on the
 * running activity; what they emit to JavaScript is recorded in events.
 */
class ReactBridge(val activity: HolyOwlyMainActivity = startApp()) {
    val events = CopyOnWriteArrayList<Pair<String, Any?>>()
    val context = ReactApplicationContext(activity.application)

    init {
        val emitter = mock(RCTDeviceEventEmitter::class.java) { events.add(it.getArgument<String>(0) to it.getArgument(1)); null }
        val catalystInstance = mock(CatalystInstance::class.java, RETURNS_DEEP_STUBS)
        `when`(catalystInstance.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(emitter)
        context.initializeWithInstance(catalystInstance)
        context.onHostResume(activity)
    }

    val modules: List<NativeModule> by lazy {
        (activity.application as MainApplication).reactNativeHost.reactInstanceManager.packages
            .filterNot { it is TurboReactPackage }
            .flatMap { it.createNativeModules(context) }
    }

    inline fun <reified T : NativeModule> module(): T = modules.filterIsInstance<T>().single()
}

/** A Promise that records how JavaScript would see it settled: the method and its arguments. */
class RecordingPromise {
    @Volatile
    var settled: Pair<String, List<Any?>>? = null
    val promise: Promise = mock(Promise::class.java) { settled = it.method.name to it.arguments.toList(); null }
}
