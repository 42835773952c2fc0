/*
 * Talks to a Bluetooth LE device through a BleConnection built by init. connect resolves the
 * address, opens a GATT connection, discovers services, picks the first service in serviceUuids
 * that the device offers and binds the read and write characteristics listed at the same index,
 * then turns on notification or indication for the read characteristic. Every GATT operation
 * follows one pattern: beginCommand, issue the call, then waitForResult with a timeout. init must
 * run before the other methods, and the three UUID arrays must be set before connect.
 */
package app.bluetooth.link;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fingpay.microatmsdk.DeviceConnectActivity;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class BleGattChannel implements DeviceReader {
   public BluetoothGattCharacteristic readCharacteristic;
   /**
    * readUuids, serviceUuids and writeUuids are parallel arrays: entry i of each gives one service
    * and its two characteristics.
    */
   public String[] readUuids;
   public UUID[] serviceUuids;
   public BleConnection gatt;
   public BluetoothGattCharacteristic writeCharacteristic;
   public String[] writeUuids;
   public DeviceConnectActivity activity;
   /**
    * Set only once both characteristics are found, and isConnected also requires the connection's
    * own flag.
    */
   public boolean connected;
   HandlerThread thread;

   // Expands a 16-bit short form to the full Bluetooth base UUID.
   public static UUID parseUuid(String uuid) {
      // A four-character id such as "FFE1" becomes 0000FFE1-0000-1000-8000-00805F9B34FB. Any other
      // length goes to UUID.fromString unchanged, which throws IllegalArgumentException when the
      // text is malformed.
      return UUID.fromString(uuid.length() == 4
            ? "0000" + uuid + "-0000-1000-8000-00805F9B34FB" : uuid);
   }

   @Override
   public final void clearQueue() {
      this.gatt.receivedData.clear();
   }

   @Override
   public final void close() {
      if(this.thread != null) {
         // Stops only the helper thread started by init and leaves the GATT connection as it is.
         this.thread.quitSafely();
      }
   }

   @Override
   public final void disconnect() {
      this.gatt.disconnect2();
      this.connected = false;
   }

   @Override
   public final int available() {
      return this.gatt.receivedData.size();
   }

   @Override
   public final boolean isConnected() {
      return this.connected && this.gatt.connected;
   }

   @Override
   public final void init(DeviceConnectActivity activity) {
      this.activity = activity;
      ((BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
      DeviceConnectActivity owner = this.activity;
      BleConnection connection = new BleConnection();
      connection.device = null;
      connection.gattCallback = new GattCallback(connection);
      connection.gatt = null;
      connection.connected = false;
      connection.status = null;
      connection.lastCommand = null;
      // Each new connection starts with an empty receive queue and a GattCallback bound to it.
      connection.lock = new byte[0];
      connection.receivedData = new ConcurrentLinkedQueue<>();
      connection.device = null;
      connection.activity = owner;
      Looper mainLooper = owner.getMainLooper();
      new Handler(mainLooper);
      // The helper thread is kept in this.thread so that close can quit it.
      HandlerThread thread = this.thread = new HandlerThread("BluetoothDeviceHelper");
      thread.start();
      Looper looper = thread.getLooper();
      new Handler(looper);
      this.gatt = connection;
   }

   @Override
   public final boolean connect(String address) {
      int index = 0;
      // Null or empty addresses are rejected before any existing link is dropped.
      if(address == null) {
         return false;
      }
      if(address.length() == 0) {
         return false;
      }

      this.connected = false;
      // Drops any earlier link and clears connected first, so a failed attempt leaves the channel
      // reporting disconnected.
      this.gatt.disconnect2();
      BleConnection target = this.gatt;
      target.device = ((BluetoothManager)target.activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
      BleConnection connection = this.gatt;
      connection.beginCommand();
      // autoConnect is true. The link counts as made only if waitForResult gives 2 within 5000 ms;
      // a null result leaves it unmade.
      if((connection.gatt = connection.device.connectGatt(connection.activity, true, connection.gattCallback)) != null) {
         connection.device.getAddress();
         Object result = connection.waitForResult(5000);
         if(result != null && ((Integer)result).intValue() == 2) {
            connection.connected = true;
         }
      }

      if(connection.connected) {
         // Service discovery gets up to three tries. A try succeeds when discoverServices starts
         // and its result within 5000 ms is 0, and the service lookup runs even after three
         // failures.
         for(int attempts = 3; attempts > 0; attempts--) {
            BleConnection discovery = this.gatt;
            discovery.beginCommand();
            boolean discovered = discovery.getGatt().discoverServices();
            if(discovered) {
               discovered = ((Integer)discovery.waitForResult(5000)).intValue() == 0;
            }
            if(discovered) {
               break;
            }
         }
      }

      if(this.gatt.connected) {
         BluetoothGattService service = null;

         // Walks serviceUuids until the device offers one. For serviceUuids {A, B} on a device
         // with only B, index ends at 1 and readUuids[1] and writeUuids[1] are used. If none
         // matches, service stays null and connected stays false.
         while(true) {
            if(index < this.serviceUuids.length) {
               service = this.gatt.getGatt().getService(this.serviceUuids[index]);
               if(service == null) {
                  ++index;
                  continue;
               }
            }

            if(service != null) {
               this.readCharacteristic = service.getCharacteristic(parseUuid(this.readUuids[index]));
               BluetoothGattCharacteristic characteristic = this.writeCharacteristic = service.getCharacteristic(parseUuid(this.writeUuids[index]));
               BluetoothGattCharacteristic notifyCharacteristic = this.readCharacteristic;
               // Both characteristics must exist for the channel to count as connected; the
               // notification setup below does not change that result.
               if(notifyCharacteristic != null && characteristic != null) {
                  this.connected = true;
                  notifyCharacteristic.getProperties();
                  // 16 = PROPERTY_NOTIFY, 32 = PROPERTY_INDICATE: either one is switched on
                  if((this.readCharacteristic.getProperties() & (16 | 32)) != 0) {
                     // Notification is enabled locally first, then one read is waited on for up to
                     // 1000 ms before the descriptors are written.
                     this.gatt.getGatt().setCharacteristicNotification(this.readCharacteristic, true);
                     BleConnection reader = this.gatt;
                     reader.beginCommand();
                     if(reader.getGatt().readCharacteristic(this.readCharacteristic)) {
                        ((Integer)reader.waitForResult(1000)).intValue();
                     }

                     // Every descriptor of the read characteristic gets the notification value
                     // when notify is supported, or else the indication value. Each write waits up
                     // to 1000 ms and its outcome is not checked.
                     for(BluetoothGattDescriptor descriptor : this.readCharacteristic.getDescriptors()) {
                        if((this.readCharacteristic.getProperties() & 16) != 0) {
                           descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if((this.readCharacteristic.getProperties() & 32) != 0) {
                           descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }

                        BleConnection writer = this.gatt;
                        writer.beginCommand();
                        if(writer.getGatt().writeDescriptor(descriptor)) {
                           writer.waitForResult(1000);
                        }
                        Objects.toString(descriptor.getUuid());
                     }
                  }
               }
            }
            break;
         }
      }

      return this.connected;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) {
      int count = 0;
      // Each byte is taken under the queue's lock, and count stops at length or when the queue is
      // found empty.
      while(count < length && !this.gatt.receivedData.isEmpty()) {
         synchronized(this.gatt.receivedData) {
            buffer[count + offset] = (Byte)this.gatt.receivedData.poll();
            count++;
         }
      }

      return count;
   }

   // Sends the data in chunks of at most 17 bytes, each waiting for its write result.
   @Override
   public final int write(byte[] data, int offset, int length) {
      int sent;
      int chunk;
      // With 40 bytes the chunks are 17, 17 and 6.
      for(sent = 0; sent < length; sent += chunk) {
         chunk = length - sent;
         if(chunk > 17) {
            chunk = 17;
         }

         BluetoothGattCharacteristic characteristic = this.writeCharacteristic;
         byte[] part = new byte[chunk];
         System.arraycopy(data, offset + sent, part, 0, chunk);
         characteristic.setValue(part);
         BleConnection connection = this.gatt;
         BluetoothGattCharacteristic target = this.writeCharacteristic;
         connection.beginCommand();
         boolean written = connection.getGatt().writeCharacteristic(target);
         BleConnection.logBytes(target.getValue());
         // A chunk counts only when writeCharacteristic starts and its result within 1000 ms is 0.
         // On failure the loop stops and the return value is the number of bytes sent before that
         // chunk, for example 17 when the second chunk fails.
         if(written) {
            written = ((Integer)connection.waitForResult(1000)).intValue() == 0;
         }

         if(!written) {
            break;
         }
      }

      return sent;
   }
}
