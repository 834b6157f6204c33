/*
 * A fragment that shows the shared Unity player held by UnityScene, or an empty plain View if no
 * player has been set.
 */
package com.telderex.holy_owly.modules.unityModule.unity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class UnityFragment : Fragment() {
    companion object {
        fun newInstance() = UnityFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // UnityScene is read only when the view is created, so a player set afterward does not
        // replace an existing empty view.
        return UnityScene.mUnityPlayer ?: View(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
