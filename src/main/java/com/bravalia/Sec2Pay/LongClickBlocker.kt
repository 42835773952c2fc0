package com.bravalia.Sec2Pay

import android.view.View

class LongClickBlocker : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
