/*
 * Robolectric tests of StartupOnboardingActivity's two ways out to MainActivity: the skip text,
 * and the next button pressed on the last of its three pages, each of which also finishes
 * onboarding.
 */
package com.bravalia.Sec2Pay.startup

import android.widget.Button
import android.widget.TextView
import com.bravalia.Sec2Pay.MainActivity
import com.bravalia.Sec2Pay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupOnboardingActivityTest {
    @Test
    fun skipLeadsToMainActivity() {
        val act = Robolectric.buildActivity(StartupOnboardingActivity::class.java).setup().get()
        // Skip works from the first page, without paging through the others.
        act.findViewById<TextView>(R.id.tv_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
    }

    @Test
    fun nextStepsThroughThePagesThenOpensMainActivity() {
        val act = Robolectric.buildActivity(StartupOnboardingActivity::class.java).setup().get()
        assertEquals(3, act.mViewPager.adapter!!.itemCount)
        val next = act.findViewById<Button>(R.id.btn_next)
        // The first two clicks move the pager to pages 1 and 2 and start nothing; the third, on
        // the last page, opens MainActivity.
        for (page in 1..2) {
            next.performClick()
            assertEquals(page, act.mViewPager.currentItem)
            assertNull(shadowOf(act).nextStartedActivity)
        }
        next.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
    }
}
