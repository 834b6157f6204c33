/*
 * A React Native fragment built by a factory that stores the component name in its arguments.
 */
package com.telderex.holy_owly

import android.os.Bundle
import com.facebook.react.ReactFragment

class HolyOwlyReactFragment : ReactFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null so saved state is never restored.
        super.onCreate(null)
    }

    companion object {
        fun newInstance(componentName: String): HolyOwlyReactFragment {
            val args = Bundle()
            val fragment = HolyOwlyReactFragment()
            args.putString(ARG_COMPONENT_NAME, componentName)
            fragment.arguments = args
            return fragment
        }
    }
}
