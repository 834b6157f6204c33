package com.telderex.holy_owly

import android.view.View
import androidx.fragment.app.FragmentContainerView
import com.telderex.holy_owly.modules.unityModule.unity.UnityFragment
import com.telderex.holy_owly.modules.unityModule.unity.UnityScene

fun HolyOwlyMainActivity.mountUnityPlayerFragment() {
    // commit() is asynchronous, so the fragment is not attached yet when the player calls below
    // run; each is skipped while mUnityPlayer is null.
    supportFragmentManager.beginTransaction()
        .setReorderingAllowed(true)
        .add(
            R.id.fragment_container_view,
            UnityFragment::class.java,
            null,
            HolyOwlyMainActivity.UNITY_PLAYER_FRAGMENT_TAG,
        )
        .commit();
    findViewById<FragmentContainerView>(R.id.fragment_container_view).visibility =
        View.VISIBLE;
    UnityScene.mUnityPlayer?.windowFocusChanged(true);
    UnityScene.mUnityPlayer?.requestFocus();
    UnityScene.mUnityPlayer?.resume();
    UnityScene.unityPlayerLaunched = true;
}

fun HolyOwlyMainActivity.unmountUnityPlayer() {
    // Only unloads the player; the fragment stays added and the container stays visible.
    UnityScene.mUnityPlayer?.unload();
    UnityScene.unityPlayerLaunched = false;
}
