/*
 * Finds attached USB devices with one fixed vendor and product id and creates a handler for each
 * HID-class interface. The constructor picks that interface's interrupt IN and OUT endpoints.
 * connect opens and claims the interface, then posts a ReaderToggleTask on handler: mode 0 on
 * success starts a ValvoZaThread reading inEndpoint, and mode 1 on failure marks the reader as not
 * connected. handler must be set before connect is called.
 */
package valvoza;

import app.bluetooth.link.ServiceWorkerSettingsAdapter;
import app.device.DeviceBroadcastReceiver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.fingpay.microatmsdk.DeviceConnectActivity;

import java.util.ArrayList;
import java.util.Map;

/// <summary>
/// Handle device lifecycle
/// </summary>
public final class UsbDeviceHandler {

    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbManager usbManager;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbDeviceConnection connection;
    public Handler handler;
    public ServiceWorkerSettingsAdapter openRequest;

    public final DeviceBroadcastReceiver scheduler = new DeviceBroadcastReceiver(6, this);

    public UsbDeviceHandler(UsbDevice device, UsbInterface usbInterface, UsbManager usbManager) {
        this.device = device;
        this.usbInterface = usbInterface;
        this.usbManager = usbManager;
        // Direction 128 is USB IN and 0 is OUT, and type 3 is an interrupt endpoint. Only the
        // first match of each kind is kept. If none matches, the field stays null and
        // ValvoZaThread skips reading.
        for (int i = 0; i < this.usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = this.usbInterface.getEndpoint(i);
            int direction = endpoint.getDirection();
            int type = endpoint.getType();
            if (this.inEndpoint == null && direction == 128 && type == 3) {
                this.inEndpoint = endpoint;
            }
            if (this.outEndpoint == null && direction == 0 && type == 3) {
                this.outEndpoint = endpoint;
            }
        }
    }

    /**
     * Throws if the USB service is unavailable. A device with several interfaces of class 3 (HID)
     * yields several handlers, and no match yields an empty array.
     */
    static public UsbDeviceHandler[] findDevices(DeviceConnectActivity context) throws Exception {
        UsbManager usbManager = (UsbManager) context.getApplicationContext().getSystemService("usb");
        if (usbManager == null) {
            throw new Exception("no usb service");
        }
        Map<String, UsbDevice> devList = usbManager.getDeviceList();
        ArrayList<UsbDeviceHandler> result = new ArrayList<>();
        for (UsbDevice device : devList.values()) {
            if (device.getVendorId() == 5552 && device.getProductId() == 42240) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    if (usbInterface.getInterfaceClass() == 3) {
                        result.add(new UsbDeviceHandler(device, usbInterface, usbManager));
                    }
                }
            }
        }
        return result.toArray(new UsbDeviceHandler[result.size()]);
    }

    /**
     * Opening fails when openDevice returns null, and a refused claim closes the connection. Both
     * failures post mode 1. The claim passes true, which asks Android to detach any kernel driver
     * first. Either path counts down the openRequest latch, so a waiter is released whatever the
     * outcome.
     */
    public final void connect() {
        UsbDeviceConnection c = usbManager.openDevice(device);
        connection = c;
        if (c == null) {
            handler.post(new ReaderToggleTask(UsbDeviceHandler.this, 1));
        } else if (!c.claimInterface(usbInterface, true)) {
            c.close();
            handler.post(new ReaderToggleTask(UsbDeviceHandler.this, 1));
        } else {
            handler.post(new ReaderToggleTask(UsbDeviceHandler.this, 0));
        }
    }
}
