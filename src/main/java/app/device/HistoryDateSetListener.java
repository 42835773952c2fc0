/*
 * Receives the date chosen in a date picker and writes it to the history screen as both its
 * visible text and the stored date string. isStart, fixed at construction, decides which of the
 * two date pairs receives it.
 */
package app.device;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fingpay.microatmsdk.MATMHistoryScreen;

public final class HistoryDateSetListener
        implements DatePickerDialog.OnDateSetListener {

    public final MATMHistoryScreen screen;

    public final boolean isStart;

    public HistoryDateSetListener(MATMHistoryScreen screen, boolean isStart) {
        this.screen = screen;
        this.isStart = isStart;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1, and no part is zero-padded: day 5,
        // monthOfYear 2 and year Y give "5-3-Y".
        String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        // The start picker fills fromDateText and fromDate, and the end picker fills toDateText and toDate.
        if (isStart) {
            screen.fromDateText.setText(selectedDate);
            screen.fromDate = selectedDate;
        } else {
            screen.toDateText.setText(selectedDate);
            screen.toDate = selectedDate;
        }
    }
}
