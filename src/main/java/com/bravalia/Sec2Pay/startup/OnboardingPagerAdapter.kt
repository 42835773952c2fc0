/*
 * Supplies pages to a RecyclerView-backed list, one per string in the onboarding array, each a
 * centred 22sp TextView built in code.
 */
package com.bravalia.Sec2Pay.startup

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravalia.Sec2Pay.R

/** The onboarding pages: one text page per entry of R.array.onboarding_pages. */
class OnboardingPagerAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once at construction, so the page count stays fixed for the adapter's life.
     */
    private val pages = activity.resources.getStringArray(R.array.onboarding_pages)

    override fun getItemCount() = pages.size

    /**
     * Every view type gets the same anonymous holder, since all pages look alike.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply {
            // The page fills its parent both ways, so the centring applies over the whole page.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            textSize = 22f
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = pages[position]
    }
}
