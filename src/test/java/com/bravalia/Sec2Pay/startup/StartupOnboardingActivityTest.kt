package com.bravalia.Sec2Pay.startup

import android.widget.Button
import android.widget.TextView
import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupOnboardingActivityTest {
    @Test
    fun nextAndSkipLeadToMainActivity() {
        for (button in intArrayOf(R.id.btn_next, R.id.tv_skip)) {
            val act = Robolectric.buildActivity(StartupOnboardingActivity::class.java).setup().get()
            assertEquals(3, act.mViewPager.adapter!!.itemCount)
            act.findViewById<TextView>(button).performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
            assertTrue(act.isFinishing)
        }
    }
}
