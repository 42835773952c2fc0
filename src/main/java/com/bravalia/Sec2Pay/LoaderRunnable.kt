package com.bravalia.Sec2Pay

import android.graphics.drawable.Animatable

/** loaderVisibility(visible, type): type 1 is the pull-down spinner, any other the loader overlay. */
class LoaderRunnable(private val act: MainActivity, private val visible: Boolean, private val type: Int) : Runnable {
    override fun run() {
        if (type == 1) {
            act.binding.swipeRefresh.isRefreshing = visible
            return
        }
        ToggleRunnable(3, act, visible).run()
        val animation = act.binding.loaderAnimation.drawable as Animatable
        if (visible) animation.start() else animation.stop()
    }
}
