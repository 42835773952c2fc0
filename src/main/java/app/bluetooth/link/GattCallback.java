/*
 * Receives Android GATT callbacks for one BleConnection and turns them into state on that owner.
 * Characteristic notifications append each received byte, boxed, to owner.receivedData. Each
 * completion callback passes its status, or for connection changes the new state, to
 * BleConnection.updateStatus with the name of the matching BluetoothGatt call. updateStatus stores
 * it only when that name contains owner.lastCommand as recorded by beginCommand, and waitForResult
 * stops polling once it sees a non-null status.
 */
package app.bluetooth.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public final class GattCallback extends BluetoothGattCallback {
    public final BleConnection owner;

    public GattCallback(BleConnection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] value = characteristic.getValue();
        BleConnection.logBytes(value);
        byte[] received = characteristic.getValue();
        // Holding the queue's lock while adding keeps one notification's bytes in order and
        // unbroken with respect to other code that locks the same queue.
        synchronized (this.owner.receivedData) {
            for (int i = 0; i < received.length; i++) {
                this.owner.receivedData.add(received[i]);
            }
        }

        this.owner.receivedData.size();
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        BleConnection connection = this.owner;
        // Status 0 is GATT_SUCCESS; only then is the value logged, but updateStatus runs either
        // way, so a failed read's code still reaches waitForResult.
        if (status == 0) {
            byte[] value = characteristic.getValue();
            BleConnection.logBytes(value);
        }

        BleConnection.updateStatus(connection, "readCharacteristic", status);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        BleConnection.updateStatus(this.owner, "writeCharacteristic", status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BleConnection connection = this.owner;
        // newState 0 is STATE_DISCONNECTED. The -2 is stored directly, bypassing the lastCommand
        // match, so a waiting caller sees a non-null status even when lastCommand does not match.
        if (newState == 0) {
            synchronized (connection.lock) {
                connection.status = -2;
            }
        }

        // indexOf looks for lastCommand inside this string, so lastCommand "connect" or
        // "disconnect" matches and stores newState, overwriting the -2 with 0 on disconnect;
        // disconnect2 records "disconnect2", which is not found, so its wait ends on the -2 set
        // above.
        BleConnection.updateStatus(this.owner, "connect|disconnect", newState);
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        BleConnection connection = this.owner;
        if (status == 0) {
            byte[] value = descriptor.getValue();
            BleConnection.logBytes(value);
        }

        BleConnection.updateStatus(connection, "readDescriptor", status);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        BleConnection connection = this.owner;
        if (status == 0) {
            byte[] value = descriptor.getValue();
            BleConnection.logBytes(value);
        }

        BleConnection.updateStatus(connection, "writeDescriptor", status);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // Only the status is passed on; the rssi value itself is not stored.
        BleConnection.updateStatus(this.owner, "readRemoteRssi", status);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        BleConnection.updateStatus(this.owner, "executeReliableWrite", status);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        BleConnection.updateStatus(this.owner, "discoverServices", status);
    }
}
