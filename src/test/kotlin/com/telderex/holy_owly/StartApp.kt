/*
 * Starts the app under Robolectric with native graphics, prints the visibility and hosted fragment
 * of four containers and the Unity player's state, then draws the decor view into a bitmap and
 * writes it as a PNG. It asserts nothing, so it fails only when starting, a lookup or the write
 * throws.
 */
package com.telderex.holy_owly

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.telderex.holy_owly.modules.unityModule.unity.UnityScene
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches the app under Robolectric, prints what is on screen and
 * saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = startApp()
        println("${activity.application::class.simpleName} started ${activity::class.simpleName}")
        for (id in listOf(R.id.fragment_container_brand_intro_view, R.id.reactNativeFragment, R.id.fragment_container_view, R.id.container)) {
            val view = activity.findViewById<View>(id)
            // A visibility outside these three constants would print as null.
            val visibility = mapOf(View.VISIBLE to "visible", View.INVISIBLE to "invisible", View.GONE to "gone")[view.visibility]
            // findFragmentById finds the fragment placed in the container with this id, so an
            // empty container prints no fragment.
            val fragment = activity.supportFragmentManager.findFragmentById(id)?.let { it::class.simpleName } ?: "no fragment"
            println("  ${activity.resources.getResourceEntryName(id)}: $visibility, $fragment")
        }
        println("  Unity player: ${if (UnityScene.mUnityPlayer != null) "created" else "missing"}, launched: ${UnityScene.isUnityPlayerLaunched}")

        val window = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the window was
        // never laid out and has width or height 0.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The path is relative to the working directory, and outputStream throws if the target
        // folder does not exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  window saved as target/start.png (${window.width}x${window.height})")
    }
}
