package views;

import android.view.View;

/** The views of one transaction-history row. */
public final class RowHolder {
    public View timeView, statusIcon, amountView, typeIcon;
}
