package base

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bravalia.Sec2Pay.R

/** View binding of the start screens; [kind] says which layout it holds (0 splash, 18 onboarding). */
class KeyExchangeCallback(val root: View, val second: View, val third: View, val fourth: View?, val kind: Int) {
    /** Splash: the progress bar and the version text. */
    val progressBar: ProgressBar get() = second as ProgressBar
    val versionText: TextView get() = third as TextView

    companion object {
        fun inflate(inflater: LayoutInflater): KeyExchangeCallback {
            val root = inflater.inflate(R.layout.activity_splash, null, false)
            return KeyExchangeCallback(root, root.findViewById(R.id.progress_bar), root.findViewById(R.id.tv_version), null, 0)
        }
    }
}
