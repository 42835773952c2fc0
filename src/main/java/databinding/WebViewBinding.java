/*
 * Inflates the web_view layout and looks up its five child views by ID once. Callers get an
 * instance from inflate() and use getRoot() as the content view; the public fields then point into
 * that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bravalia.Sec2Pay.R;

public final class WebViewBinding {
    private final LinearLayout rootView;
    public final TextView heading;
    public final TextView message;
    public final WebView webView;
    public final SwipeRefreshLayout swipeRefresh;
    public final Button backButton;

    private WebViewBinding(LinearLayout root) {
        rootView = root;
        heading = root.findViewById(R.id.heading);
        message = root.findViewById(R.id.message);
        webView = root.findViewById(R.id.webView);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        backButton = root.findViewById(R.id.backButton);
    }

    public static WebViewBinding inflate(LayoutInflater inflater) {
        // A null parent means no container supplies layout parameters to the root, and the cast
        // fails if the layout's root is not a LinearLayout.
        return new WebViewBinding((LinearLayout) inflater.inflate(R.layout.web_view, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
