package com.bravalia.Sec2Pay

import android.view.View

/** The error screen's buttons: 0 retry (when connected), 1 go to the home page. */
class MainClickListener(private val act: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) return act.checkInternetConnection()
        act.showErrorState(0, false)
        MainActivityRunnable(act, 2).run()
    }
}
