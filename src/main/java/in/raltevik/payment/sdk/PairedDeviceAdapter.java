/*
 * Feeds a list view with paired Bluetooth readers, one text row per device showing its name and
 * address.
 */
package in.raltevik.payment.sdk;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Paired readers, one row each: name and address. */
public final class PairedDeviceAdapter extends BaseAdapter {
    /**
     * A raw list of BluetoothDevice objects. It and activity must be set before the list view asks
     * for rows.
     */
    public ArrayList devices;
    public BluetoothActivity activity;

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when it is a TextView and creates one otherwise. A device with no
        // name shows the text null.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        BluetoothDevice device = (BluetoothDevice) devices.get(position);
        row.setPadding(32, 24, 32, 24);
        row.setText(device.getName() + "\n" + device.getAddress());
        return row;
    }
}
