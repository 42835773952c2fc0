package com.bravalia.Sec2Pay

import android.view.View

class BackClickListener(private val activity: SimpleWebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showExitDialog()
}
