package com.telderex.holy_owly

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun starts() {
        val activity = Robolectric.buildActivity(HolyOwlyMainActivity::class.java).setup().get()
        println(activity.supportFragmentManager.fragments)
    }
}
