package app.bluetooth.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.IntentFilter;

import app.device.DeviceBroadcastReceiver;

import com.fingpay.microatmsdk.DeviceConnectActivity;
import com.mf.mpos.pub.DeviceProfiles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/** The classic-Bluetooth reader: an RFCOMM socket to the device named by "mac=..." in the connect string. */
public final class ConnectionConfig implements DeviceReader {
   public BluetoothDevice device;
   public BluetoothSocket socket;
   public long lastActiveTime;
   public HashMap properties;
   public Object listener;
   public boolean enabled;
   public volatile boolean disconnected;
   public final HashMap deviceNames = new HashMap();
   private InputStream in;
   private OutputStream out;

   @Override
   public void init(DeviceConnectActivity activity) {
      listener = activity;
      IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      activity.getApplicationContext().registerReceiver(new DeviceBroadcastReceiver(5, this), filter);
   }

   @Override
   public boolean connect(String params) {
      HashMap map = DeviceProfiles.parseParams(params);
      String mac = map.containsKey("mac") ? (String) map.get("mac") : params.trim();
      close();
      disconnected = false;
      try {
         device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
         socket = RfcommSocketFactory.connect(device);
         if (socket == null) {
            return false;
         }
         in = socket.getInputStream();
         out = socket.getOutputStream();
      } catch (Exception e) {
         e.printStackTrace();
         close();
         return false;
      }
      lastActiveTime = System.currentTimeMillis();
      return true;
   }

   @Override
   public boolean isConnected() {
      BluetoothSocket s = socket;
      return s != null && s.isConnected() && !disconnected;
   }

   @Override
   public int write(byte[] data, int offset, int length) {
      try {
         out.write(data, offset, length);
         out.flush();
         lastActiveTime = System.currentTimeMillis();
         return length;
      } catch (Exception e) {
         return 0;
      }
   }

   @Override
   public int read(byte[] buffer, int offset, int length) {
      try {
         int n = Math.min(in.available(), length);
         return n > 0 ? in.read(buffer, offset, n) : 0;
      } catch (Exception e) {
         return 0;
      }
   }

   @Override
   public int available() {
      try {
         return in == null ? 0 : in.available();
      } catch (IOException e) {
         return 0;
      }
   }

   @Override
   public void clearQueue() {
      byte[] drop = new byte[256];
      while (available() > 0 && read(drop, 0, drop.length) > 0) {
      }
   }

   @Override
   public void close() {
      BluetoothSocket s = socket;
      socket = null;
      in = null;
      out = null;
      if (s != null) {
         try {
            s.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
