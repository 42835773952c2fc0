/*
 * Binds the activity_main layout. inflate() inflates it without a parent and casts the root to
 * FrameLayout, and the constructor then looks up each child view once by id. The views are held as
 * non-null properties that callers read directly.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravalia.Sec2Pay.R

/** View binding of layout activity_main (written by hand: the data-binding compiler does not run here). */
class ActivityMainBinding private constructor(val root: FrameLayout) {
    /**
     * Lookups run in property order during construction. A missing id fails here with a
     * NullPointerException, and a view of another type fails here with a ClassCastException,
     * rather than later.
     */
    val webView: WebView = root.findViewById(R.id.webView)
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val actionCard: CardView = root.findViewById(R.id.actionCard)
    val actionText: TextView = root.findViewById(R.id.actionText)
    val loaderLayout: View = root.findViewById(R.id.loaderLayout)
    val loaderAnimation: ImageView = root.findViewById(R.id.loaderAnimation)
    val errorLayout: LinearLayout = root.findViewById(R.id.errorLayout)
    val errorImage: ImageView = root.findViewById(R.id.errorImage)
    val errorCodeText: TextView = root.findViewById(R.id.errorCodeText)
    val errorTitleText: TextView = root.findViewById(R.id.errorTitleText)
    val errorMessageText: TextView = root.findViewById(R.id.errorMessageText)

    companion object {
        // With a null parent and attachToRoot false, the root's XML layout params are not applied
        // until it is added to a parent. The cast throws if the layout's root is not a
        // FrameLayout.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FrameLayout)
    }
}
