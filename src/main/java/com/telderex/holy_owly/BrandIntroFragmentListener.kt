/*
 * Callback the intro fragment uses to report that its video has finished.
 */
package com.telderex.holy_owly

interface BrandIntroFragmentListener {
    fun onPlayerDidFinishPlaying()
}
