/*
 * Opens an RFCOMM socket to a Bluetooth device by the Serial Port Profile UUID or by channel 1.
 * connect tries four ways of creating the socket in a fixed order: insecure by UUID, secure by
 * UUID, secure by channel, and insecure by channel. It moves to the next way only when the
 * previous one leaves no connected socket. The four helpers call BluetoothDevice methods by
 * reflection and pass their exceptions up, and connect catches and prints them and treats them as
 * a failure. The result is a connected socket, or null when every attempt fails.
 */
package app.bluetooth.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.UUID;

public abstract class RfcommSocketFactory {
   /**
    * Channel for the last fallback; createSocketByChannel passes the literal 1 and not this field.
    */
   public static final int channel;
   public static final UUID SPP_UUID;

   static {
      // The standard Serial Port Profile UUID, used by the two UUID-based attempts.
      SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
      channel = 1;
   }

   // Tries the insecure and secure RFCOMM variants in turn until one of them connects.
   public static BluetoothSocket connect(BluetoothDevice device) {
      BluetoothSocket socket;
      try {
         // Any failure to create the socket, including a missing method or an exception thrown
         // inside it, leaves socket null, so later steps treat this attempt as failed.
         socket = createInsecureSocketByUuid(device, SPP_UUID);
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
         socket = null;
      } catch (InvocationTargetException e) {
         e.printStackTrace();
         socket = null;
      } catch (IllegalAccessException e) {
         e.printStackTrace();
         socket = null;
      } catch (Exception e) {
         e.printStackTrace();
         socket = null;
      }

      try {
         // Discovery is cancelled before each connect, and each attempt pauses 3000 ms before
         // connecting, so a run where all four attempts fail spends up to about 12 seconds in
         // pauses.
         BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
         // Only this first attempt checks for null. The later attempts pause and then hit a
         // NullPointerException on a null socket, which their catch handles like any other
         // failure.
         if (socket != null) {
            try {
               Thread.sleep(3000L);
               socket.connect();
            } catch (InterruptedException e) {
               // interrupted before connecting: the attempt fails and the interrupt is kept
               Thread.currentThread().interrupt();
               // Wrapping the interrupt in IOException sends it to the catch below. Because the
               // interrupt flag stays set, Thread.sleep in each later attempt throws at once, so
               // those attempts fail quickly and connect returns null.
               throw new IOException(e);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         try {
            // A half-opened socket is closed before it is dropped; a null socket raises
            // NullPointerException here, which is caught.
            socket.close();
         } catch (IOException closeError) {
            closeError.printStackTrace();
         } catch (NullPointerException closeError) {
            closeError.printStackTrace();
         }
         socket = null;
      }

      // Second attempt, the secure UUID variant, reached only when the first attempt left socket
      // null.
      if (socket == null) {
         try {
            socket = createSocketByUuid(device, SPP_UUID);
         } catch (NoSuchMethodException e) {
            e.printStackTrace();
            socket = null;
         } catch (InvocationTargetException e) {
            e.printStackTrace();
            socket = null;
         } catch (IllegalAccessException e) {
            e.printStackTrace();
            socket = null;
         } catch (Exception e) {
            e.printStackTrace();
            socket = null;
         }

         try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
               Thread.sleep(3000L);
               socket.connect();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               throw new IOException(e);
            }
         } catch (Exception e) {
            e.printStackTrace();
            try {
               socket.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            } catch (NullPointerException closeError) {
               closeError.printStackTrace();
            }
            socket = null;
         }
      }

      if (socket == null) {
         try {
            // Third attempt, secure RFCOMM addressed by channel number instead of by UUID.
            socket = createSocketByChannel(device);
         } catch (NoSuchMethodException e) {
            e.printStackTrace();
            socket = null;
         } catch (InvocationTargetException e) {
            e.printStackTrace();
            socket = null;
         } catch (IllegalAccessException e) {
            e.printStackTrace();
            socket = null;
         } catch (Exception e) {
            e.printStackTrace();
            socket = null;
         }

         try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
               Thread.sleep(3000L);
               socket.connect();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               throw new IOException(e);
            }
         } catch (Exception e) {
            e.printStackTrace();
            try {
               socket.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            } catch (NullPointerException closeError) {
               closeError.printStackTrace();
            }
            socket = null;
         }
      }

      if (socket == null) {
         BluetoothSocket fallback;
         try {
            fallback = createInsecureSocketByChannel(device, channel);
         } catch (NoSuchMethodException e) {
            e.printStackTrace();
            fallback = null;
         } catch (InvocationTargetException e) {
            e.printStackTrace();
            fallback = null;
         } catch (IllegalAccessException e) {
            e.printStackTrace();
            fallback = null;
         } catch (Exception e) {
            e.printStackTrace();
            fallback = null;
         }

         // The last attempt uses a separate variable that is set only after connect returns, so a
         // failure here yields null.
         BluetoothSocket connected = null;
         try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
               Thread.sleep(3000L);
               fallback.connect();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               throw new IOException(e);
            }
            connected = fallback;
         } catch (Exception e) {
            e.printStackTrace();
            try {
               fallback.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            } catch (NullPointerException closeError) {
               closeError.printStackTrace();
            }
         }
         socket = connected;
      }

      return socket;
   }

   public static BluetoothSocket createInsecureSocketByUuid(BluetoothDevice device, UUID uuid)
         throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
      // getMethod finds only public methods. A missing method raises NoSuchMethodException, and an
      // exception thrown by the call itself arrives wrapped in InvocationTargetException.
      BluetoothSocket socket = (BluetoothSocket) device.getClass()
            .getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class).invoke(device, uuid);
      Objects.toString(socket);
      return socket;
   }

   public static BluetoothSocket createInsecureSocketByChannel(BluetoothDevice device, int channel)
         throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
      BluetoothSocket socket = (BluetoothSocket) device.getClass()
            .getMethod("createInsecureRfcommSocket", int.class).invoke(device, channel);
      Objects.toString(socket);
      return socket;
   }

   public static BluetoothSocket createSocketByUuid(BluetoothDevice device, UUID uuid)
         throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
      BluetoothSocket socket = (BluetoothSocket) device.getClass()
            .getMethod("createRfcommSocketToServiceRecord", UUID.class).invoke(device, uuid);
      Objects.toString(socket);
      return socket;
   }

   public static BluetoothSocket createSocketByChannel(BluetoothDevice device)
         throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
      // Always asks for channel 1, whatever the channel field holds.
      BluetoothSocket socket = (BluetoothSocket) device.getClass()
            .getMethod("createRfcommSocket", int.class).invoke(device, 1);
      Objects.toString(socket);
      return socket;
   }
}
