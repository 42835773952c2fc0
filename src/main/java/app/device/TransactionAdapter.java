/*
 * Draws each TransactionInfoHistory as a row showing its timestamp, formatted amount, a success
 * icon and, for types 1 and 2, a type icon. Rows are inflated from layoutResId through inflater,
 * not from the resource given to the constructor. The caller must set both fields before the list
 * first draws.
 */
package app.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import views.RowHolder;
import util.AppUtils;
import com.fingpay.microatmsdk.R;
import com.fingpay.microatmsdk.data.TransactionInfoHistory;

import java.text.DecimalFormat;
import java.util.List;

public final class TransactionAdapter extends ArrayAdapter {
    /**
     * Row layout used by getView; it must be set before the adapter is attached.
     */
    public int layoutResId;

    public TransactionAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row and a new holder.
        RowHolder holder = new RowHolder();
        View row = this.inflater.inflate(this.layoutResId, parent, false);
        holder.timeView = (TextView) row.findViewById(R.id.timetextview);
        holder.statusIcon = (ImageView) row.findViewById(R.id.transsuccessstatusimageview);
        holder.amountView = (TextView) row.findViewById(R.id.amrcvtextview);
        holder.typeIcon = (ImageView) row.findViewById(R.id.trsnsaccureseimageview);
        row.setTag(holder);
        TransactionInfoHistory transaction =
                (TransactionInfoHistory) getItem(position);
        String timestamp = transaction.getTransactionTimestamp();
        // An empty or missing timestamp leaves whatever text the layout defines.
        if (AppUtils.hasText(timestamp)) {
            ((TextView) holder.timeView).setText(timestamp);
        }
        double amount = transaction.getAmount();
        ((TextView) holder.amountView).setText(
                new DecimalFormat("#,##,##,##0.00").format(amount));
        // thankyou marks a successful transaction and cash_sprite any other.
        if (transaction.isSuccess()) {
            ((ImageView) holder.statusIcon).setImageResource(R.drawable.thankyou);
        } else {
            ((ImageView) holder.statusIcon).setImageResource(R.drawable.cash_sprite);
        }
        int txnType = transaction.getTransactionType();
        // Type 1 shows the balance-enquiry icon and type 2 the mini-statement icon. Every other
        // type hides the icon with GONE, so it takes no space in the row.
        if (txnType == 1) {
            ((ImageView) holder.typeIcon).setImageResource(R.drawable.mfpay_balance_enquiry);
            ((ImageView) holder.typeIcon).setVisibility(View.VISIBLE);
        } else if (txnType == 2) {
            ((ImageView) holder.typeIcon).setImageResource(R.drawable.mfpay_ministatement);
            ((ImageView) holder.typeIcon).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) holder.typeIcon).setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Must be set before the first getView call; MatmScreenTask supplies it from the
     * layout_inflater system service.
     */
    public LayoutInflater inflater;
}
