/*
 * Lets the user pick a paired VM30 Bluetooth device from a list. When the phone has an adapter,
 * onCreate wires views and listeners, then runs checkPermissions. On API 31 and later that method
 * either explains, requests four Bluetooth permissions under code 111, or goes straight to
 * loadPairedDevices. loadPairedDevices asks to enable Bluetooth under code 1 when it is off, and
 * fills a fresh PairedDeviceAdapter with the bonded devices named VM30. Both result callbacks send
 * granted permissions or an accepted enable request back into loadPairedDevices, while clicks and
 * snackbar actions go to BluetoothActionListener, told apart by an integer code.
 */
package in.raltevik.payment.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.Set;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import com.bravalia.Sec2Pay.R;

public class BluetoothActivity extends AppCompatActivity 
{
	public static final int NO_FLAGS;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * This is the same list object that loadPairedDevices hands to the adapter as devices, so
     * entries added through deviceAdapter.devices appear here. Each load replaces it with a new
     * list.
     */
    public ArrayList deviceList;
    public PairedDeviceAdapter deviceAdapter;
    public ListView deviceListView;
    /**
     * The intent that started the activity, kept so onCreate can read its optional
     * connectivity_error extra.
     */
    public Intent launchIntent;
    public LinearLayout noDevicesLayout;
	
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the enable-Bluetooth request from loadPairedDevices. -1 (RESULT_OK) means the
        // user turned Bluetooth on, so the list is built again.
        if (requestCode == 1) {
            if (resultCode == -1) {
                loadPairedDevices();
            } else {
                // A refused request returns here and leaves the list as loadPairedDevices last
                // built it.
                if (requestCode != 111) {
                    return;
                }
                checkPermissions();
            }
        }
    }
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_bluetooth); 
        this.launchIntent = getIntent();
        this.deviceListView = findViewById(R.id.sdk_device_list);
        this.noDevicesLayout = findViewById(R.id.sdk_no_devices);
        findViewById(R.id.sdk_refresh_fab).setOnClickListener(new BluetoothActionListener(this, 0));
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
        if (this.bluetoothAdapter == null) {
            // Device has no Bluetooth: show an alert whose only button exits
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Not compatible");
            builder.setMessage("Your phone does not support Bluetooth");
            ExitDialogListener exitListener = new ExitDialogListener();
            builder.setPositiveButton("Exit", exitListener);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.create().show();
            // Returning before checkPermissions keeps loadPairedDevices from running with a null
            // adapter.
            return;
       } 
        checkPermissions();
        // The list is shown and the empty-state layout hidden before devices load. The list can
        // stay empty until the permission or enable request resolves.
        this.noDevicesLayout.setVisibility(View.GONE);
        this.deviceListView.setVisibility(View.VISIBLE);
        if (this.launchIntent != null && this.launchIntent.getExtras() != null && this.launchIntent.hasExtra("connectivity_error")) {
           Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), this.launchIntent.getStringExtra("connectivity_error"), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
   }
   
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 111) {
            if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
                loadPairedDevices();
            }
        } else if (grantResults.length > 0) {
            // Results follow the order of the request under code 111, and 0 means granted. So
            // locationPermission holds the BLUETOOTH_SCAN result and phoneCallPermission the
            // BLUETOOTH_CONNECT result.
            boolean locationPermission = grantResults[1] == 0;
            boolean phoneCallPermission = grantResults[0] == 0;
            if (locationPermission && phoneCallPermission) {
                loadPairedDevices();
            } else {
                // Any denial leaves a persistent snackbar whose ENABLE action goes to
                // BluetoothActionListener with code 2.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions pair device", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("ENABLE", new BluetoothActionListener(this, 2));
                snackbar.show();
            }
        }
    }

    public final void checkPermissions() {
        // Below API 31 no runtime check is made here, and the devices load directly.
        if (Build.VERSION.SDK_INT >= 31) {
            // Each result is 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED). For example, with
            // CONNECT and SCAN denied the sum is -2.
            int result1 = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH");
            int result2 = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT");
            int result3 = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN");
            int result4 = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADMIN");
            // A non-zero sum means at least one permission is not granted
            if (result1 + result2 + result3 + result4 != 0) {
                boolean shouldRequestConnect = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_CONNECT");
                boolean shouldRequestScan = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_SCAN");
                boolean shouldRequestAdmin = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH_ADMIN");
                boolean shouldRequestBasic = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.BLUETOOTH");
                // If Android advises a rationale for any of the four permissions, a snackbar with
                // an ENABLE action using code 1 comes first. Otherwise the system dialog is
                // requested under code 111 and answered in onRequestPermissionsResult.
                if (shouldRequestConnect || shouldRequestScan || shouldRequestAdmin || shouldRequestBasic) {
                   Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to pair device", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("ENABLE", new BluetoothActionListener(this, 1));
                    snackbar.show();
                } else {
                    System.out.println(Build.VERSION.SDK_INT + "yytytyt");
                    if (Build.VERSION.SDK_INT >= 31) {
                        requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH"}, 111);
                    } else {
                        loadPairedDevices();
                    }
                }
            } else {
                loadPairedDevices();
            }
        } else {
            loadPairedDevices();
        }
    }

    public final void loadPairedDevices() {
        // The enable request does not block. The bonded set is read at once, which Android
        // documents as empty while Bluetooth is off, and onActivityResult reloads after the user
        // accepts.
        if (!this.bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(enableBtIntent, 1);
        }
        Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
        // Each call builds a new list and adapter, so reloading replaces earlier entries instead
        // of duplicating them.
        this.deviceList = new ArrayList();
        ArrayList arrayList = this.deviceList;
        PairedDeviceAdapter bluetoothScannerAdapter = new PairedDeviceAdapter();
        bluetoothScannerAdapter.devices = arrayList;
        bluetoothScannerAdapter.activity = this;
        this.deviceAdapter = bluetoothScannerAdapter;
        this.deviceListView.setAdapter(this.deviceAdapter);
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                // The name must be longer than four characters. "VM30 A1" is listed, but a bare
                // "VM30" is skipped.
                String deviceName = bluetoothDevice.getName();
                // Only VM30 terminals are listed; a device whose name is not known yet is not
                if (deviceName != null && deviceName.length() > 4 && deviceName.substring(0, 4).equals("VM30")) {
                    this.deviceAdapter.devices.add(bluetoothDevice);
                    this.deviceAdapter.notifyDataSetChanged();
                }
            }
        }
        // This test looks only at the bonded set. If devices are bonded but none is named VM30,
        // the list stays empty and no snackbar appears.
        if (pairedDevices.size() == 0) {
           Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please pair VM30 device to initiate connection", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("PAIR", new BluetoothActionListener(this, 3));
            snackbar.show();
        }
    }

	static {
		NO_FLAGS = 0;
	}
}
