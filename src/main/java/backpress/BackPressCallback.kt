package backpress

import androidx.activity.OnBackPressedCallback
import com.bravalia.Sec2Pay.MainActivity

/** System back in MainActivity (kind 2): handled as the page's goBack(). */
class BackPressCallback(private val activity: MainActivity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (kind == 2) activity.goBack()
    }
}
