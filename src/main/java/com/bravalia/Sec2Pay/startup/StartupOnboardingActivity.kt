/*
 * Runs the startup onboarding screen: it inflates the layout, checks its required views through
 * bind, then links a ViewPager2 using OnboardingPagerAdapter to a TabLayout. Skip, Next on the
 * last page and the login text all open MainActivity and finish this activity.
 */
package com.bravalia.Sec2Pay.startup

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import base.KeyExchangeCallback
import base.ResultListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bravalia.Sec2Pay.R
import androidx.viewbinding.ViewBindings as ViewLookup
import android.content.Intent
import com.bravalia.Sec2Pay.MainActivity

class StartupOnboardingActivity : ResultListener() {
    lateinit var binding: KeyExchangeCallback
    lateinit var mViewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent so bind can check the views before setContentView shows
        // anything.
        val view = layoutInflater.inflate(R.layout.activity_startup_onboarding, null, false)
        binding = bind(view)
        setContentView(view)
        mViewPager = binding.fourth as ViewPager2

        // Setup ViewPager & Adapter
        mViewPager.adapter = OnboardingPagerAdapter(this)

        // Link Tabs & ViewPager
        val tab = TabLayoutMediator(
            binding.second as TabLayout,
            mViewPager
        ) { _, _ -> }
        // TabLayoutMediator needs the pager's adapter to be set before attach, so the adapter
        // assignment must stay above this.
        tab.attach()
        // Skip
        lateinit var textSkip: TextView
        textSkip = findViewById(R.id.tv_skip)
        textSkip.setOnClickListener {
            goToHome()
        }

        // Next
        findViewById<Button>(R.id.btn_next)
            .setOnClickListener {
                // Next moves forward until the last index, itemCount - 1; with 3 pages it moves
                // from 0 to 1 to 2, and on 2 it opens login. The !! holds because the adapter is
                // set earlier in onCreate.
                if (mViewPager.currentItem < mViewPager.adapter!!.itemCount - 1) {
                    mViewPager.currentItem++
                } else {
                    goToLogin()
                }
            }

        // Login
        (binding.third as AppCompatTextView).setOnClickListener {
            goToLogin()
        }
    }

    // Looks up the layout's required views; fails with the resource name of the first one missing.
    private fun bind(view: View): KeyExchangeCallback {
        // missingId moves forward with each lookup that succeeds, so the thrown message names the
        // first view that is absent. For example, if bottom_layout and btn_next are found but
        // tab_layout is not, it ends as tab_layout.
        var missingId = R.id.bottom_layout
        if (ViewLookup.findChildViewById(view, R.id.bottom_layout) as RelativeLayout? != null) {
            missingId = R.id.btn_next
            if (ViewLookup.findChildViewById(view, R.id.btn_next) as Button? != null) {
                val tabLayout = ViewLookup.findChildViewById(view, R.id.tab_layout) as TabLayout?
                if (tabLayout != null) {
                    // A root view that is not a RelativeLayout fails here with a
                    // ClassCastException rather than the missing-view error.
                    val rootLayout = view as RelativeLayout
                    val skipText = ViewLookup.findChildViewById(view, R.id.tv_skip) as AppCompatTextView?
                    if (skipText != null) {
                        val pager = ViewLookup.findChildViewById(view, R.id.view_pager) as ViewPager2?
                        if (pager != null) {
                            return KeyExchangeCallback(rootLayout, tabLayout, skipText, pager, 18)
                        }
                        missingId = R.id.view_pager
                    } else {
                        missingId = R.id.tv_skip
                    }
                } else {
                    missingId = R.id.tab_layout
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Finishing removes onboarding from the back stack, so Back from MainActivity does not return
     * here.
     */
    private fun goToHome() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun goToLogin() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        const val FIRST_PAGE_INDEX = 0
    }
}
