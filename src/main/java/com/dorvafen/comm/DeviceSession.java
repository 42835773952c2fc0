/*
 * Holds process-wide state for one device link and runs request/response exchanges over it. send
 * frames a CommPacket, writes it through currentReader under the class lock, then calls receive,
 * which waits for a matching frame in receiveQueue; the reply comes back as a DeviceResponse.
 * getConnectMode reports the link type from the current reader's class, falling back to BLUETOOTH.
 */
package com.dorvafen.comm;

import com.fingpay.microatmsdk.DeviceConnectActivity;
import android.os.SystemClock;
import android.util.Log;

import com.mf.mpos.pub.CommEnum$COMMRET;
import com.mf.mpos.pub.CommEnum$CONNECTMODE;
import com.mf.mpos.pub.MposCommands;

import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.bluetooth.link.BleGattChannel;
import app.bluetooth.link.ConnectionConfig;
import app.bluetooth.link.DeviceReader;
import app.bluetooth.link.UsbDeviceReader;
import protocol.CommPacket;
import stats.CommStats;

public abstract class DeviceSession {
   public static final ConnectionConfig connectionConfig;
   public static final BleGattChannel bleChannel;
   public static final UsbDeviceReader valvoZa;
   public static DeviceReader currentReader;
   public static boolean connected;
   public static DeviceConnectActivity connectActivity;
   public static Thread workerThread;
   /**
    * Set by disconnect before it joins workerThread; startWorker clears it before starting a new
    * thread.
    */
   public static boolean stopRequested;
   public static final WorkerTask monitor;
   public static final ConcurrentLinkedQueue receiveQueue;
   /**
    * Volatile so receive's wait loop sees a change made on another thread; send clears it at the
    * start of each exchange.
    */
   public static volatile boolean cancelled;

   static {
      ConnectionConfig config = new ConnectionConfig();
      config.device = null;
      config.socket = null;
      config.lastActiveTime = 0L;
      config.properties = new HashMap<>();
      config.listener = null;
      config.enabled = true;
      connectionConfig = config;
      BleGattChannel ble = new BleGattChannel();
      // Each of the three arrays holds five entries: service UUIDs, then read and write UUID
      // strings.
      ble.serviceUuids = new UUID[]{BleGattChannel.parseUuid("FFF0"),
            BleGattChannel.parseUuid("49535343-FE7D-4AE5-8FA9-9FAFD205E455"), BleGattChannel.parseUuid("18F0"),
            BleGattChannel.parseUuid("FF00"), BleGattChannel.parseUuid("0000FFF0-0000-1000-8000-00805F9B34FB")};
      ble.readUuids = new String[]{"FFF1", "49535343-1E4D-4BD9-BA61-23C647249616", "2AF0", "FF01",
            "0000FFF4-0000-1000-8000-00805F9B34FB"};
      ble.writeUuids = new String[]{"FFF2", "49535343-8841-43F4-A8D4-ECBE34729BB3", "2AF1", "FF02",
            "0000FFF1-0000-1000-8000-00805F9B34FB"};
      ble.connected = false;
      bleChannel = ble;
      UsbDeviceReader usb = new UsbDeviceReader();
      usb.con = false;
      valvoZa = usb;
      currentReader = connectionConfig;
      connected = false;
      connectActivity = null;
      workerThread = null;
      stopRequested = false;
      // The Runnable for workerThread; the same instance is reused each time startWorker creates a
      // thread.
      monitor = new WorkerTask(0);
      receiveQueue = new ConcurrentLinkedQueue<>();
      cancelled = false;
   }

   public static int receive(int timeout, byte[] buffer) {
      long startTime = System.currentTimeMillis();
      // Polls every 10 ms until timeout milliseconds pass, cancelled is set or the reader
      // disconnects.
      while (System.currentTimeMillis() - startTime < timeout && !DeviceSession.cancelled && currentReader.isConnected()) {
         ConcurrentLinkedQueue queue = receiveQueue;
         if (!queue.isEmpty()) {
            RecvFrame received = (RecvFrame) queue.poll();
            int sequence = CommPacket.sequence;
            boolean matched = true;
            byte[] data = received.data;
            boolean nextSequence = sequence + 1 == data[7];
            // Each polled frame is copied into buffer, but only a frame whose byte 7 is one more
            // than CommPacket.sequence is returned, so sequence 6 accepts 7.
            System.arraycopy(data, 0, buffer, 0, received.length);
            // after sequence 127 the device answers with sequence 0
            if (CommPacket.sequence != 127 || received.data[7] != 0) {
               matched = nextSequence;
            }
            if (matched) {
               return received.length;
            }
         }
         SystemClock.sleep(10L);
      }
      // Failure codes are checked in order: cancel wins over disconnect, which wins over timeout.
      if (DeviceSession.cancelled) {
         return CommErrorCode.USERCANCELERROR.toInt();
      }
      if (!currentReader.isConnected()) {
         return CommErrorCode.DISCONNECTERROR.toInt();
      }
      return CommErrorCode.RECVTIMEOUTERROR.toInt();
   }

   public static CommEnum$CONNECTMODE getConnectMode() {
      DeviceReader reader = DeviceSession.currentReader;
      if (reader instanceof BleGattChannel) {
         return CommEnum$CONNECTMODE.BLE;
      }
      if (reader instanceof UsbDeviceReader) {
         return CommEnum$CONNECTMODE.HID;
      }
      return CommEnum$CONNECTMODE.BLUETOOTH;
   }

   public static DeviceResponse send(CommPacket packet, int timeout) {
      boolean isConnected = DeviceSession.currentReader.isConnected();
      byte[] payload = null;
      if (!isConnected) {
         // When not connected the response has status -2 and no data, so only getCommResult is
         // usable on it.
         return new DeviceResponse(-2, null);
      }
      byte[] frame = new byte[4096];
      byte[] response = new byte[4096];
      ArrayList params = (ArrayList) packet.params;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
         // Parameter byte arrays are concatenated in list order to form the payload.
         for (byte[] param : (ArrayList<byte[]>) params) {
            stream.write(param);
         }
         stream.flush();
         payload = stream.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            stream.close();
         } catch (IOException e) {}
      }
      int length = payload.length;
      // frame header "MF"
      frame[0] = 77;
      frame[1] = 70;
      // frame length as two BCD bytes
      int frameLength = length + 4;
      int high = frameLength / 100 & 0xff;
      int highTens = high / 10;
      frame[2] = (byte) ((highTens << 4) + (high - highTens * 10) & 0xff);
      int low = frameLength % 100 & 0xff;
      int lowTens = low / 10;
      frame[3] = (byte) ((lowTens << 4) + (low - lowTens * 10) & 0xff);
      frame[4] = 47;
      int command = packet.command;
      // The command is stored big-endian in bytes 5 and 6.
      frame[5] = (byte) (command / 256 & 0xff);
      frame[6] = (byte) (command % 256 & 0xff);
      // The first send seeds the sequence randomly in 0-127. After that it increments and wraps
      // from 127 to 1, so a sent frame never carries 0.
      if (CommPacket.sequence == -1) {
         CommPacket.sequence = new Random().nextInt() & 0x7f;
      }
      int sequence = CommPacket.sequence;
      if (sequence == 127) {
         CommPacket.sequence = 1;
      } else {
         CommPacket.sequence = sequence + 1;
      }
      frame[7] = (byte) CommPacket.sequence;
      int position = 8;
      int index = 0;
      while (index < length) {
         frame[position] = payload[index];
         index++;
         position++;
      }
      // After the payload come the fixed byte 2 and then the checksum, which makes the frame 10
      // bytes longer than the payload.
      int checksumPosition = position + 1;
      frame[position] = 2;
      byte[] checked = new byte[position - 1];
      int from = 2;
      int count = 0;
      while (from < checksumPosition) {
         checked[count] = frame[from];
         from++;
         count++;
      }
      // XOR checksum over everything after the header
      byte checksum = 0;
      for (int i = 0; i < count; i++) {
         checksum ^= checked[i];
      }
      int totalLength = position + 2;
      frame[checksumPosition] = checksum;
      int result;
      // The class lock serializes exchanges, and startWorker shares it; cancelled is reset for
      // this exchange.
      synchronized (DeviceSession.class) {
         DeviceSession.cancelled = false;
         try {
            DeviceSession.currentReader.clearQueue();
            long startTime = System.currentTimeMillis();
            long sendStart = System.currentTimeMillis();
            int sent;
            int written;
            // Writes in chunks of at most 256 bytes, pausing 100 ms after each full chunk, within
            // a 10 s budget; falling short of totalLength yields SENDERROR.
            for (sent = 0; sent < totalLength && System.currentTimeMillis() - sendStart < 10000L; sent += written) {
               int remaining = totalLength - sent;
               if (remaining > 256) {
                  written = DeviceSession.currentReader.write(frame, sent, 256);
                  SystemClock.sleep(100L);
               } else {
                  written = DeviceSession.currentReader.write(frame, sent, remaining);
               }
            }
            if (sent == totalLength) {
               DateFormat format = new SimpleDateFormat("HH:mm:ss");
               // Hex dumps are logged only when MposCommands.enabled is set, and the reply is
               // logged only if something was received.
               boolean debug = MposCommands.enabled;
               if (debug) {
                  Log.d("MFM60SEND(" + format.format(new Date()) + "):", Hex.toHexString(frame, 0, totalLength));
               }
               result = receive(timeout, response);
               if (result > 0 && debug) {
                  Log.d("MFM60RECV(" + format.format(new Date()) + "):", Hex.toHexString(response, 0, result));
               }
               long elapsed = System.currentTimeMillis() - startTime;
               String.format("t=%d sendlen=%d recvlen=%d  d= %d ", Long.valueOf(elapsed), Integer.valueOf(totalLength),
                     Integer.valueOf(result), Long.valueOf((totalLength + result) * 1000 / Math.max(elapsed, 1)));
               ConcurrentLinkedQueue records = CommStats.records;
            } else {
               result = CommErrorCode.SENDERROR.toInt();
            }
         } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the exchange becomes OTHERERROR instead of propagating.
            result = CommErrorCode.OTHERERROR.toInt();
         }
      }
      // A disconnect seen while receiving is passed on to the reader.
      if (result == CommErrorCode.DISCONNECTERROR.toInt()) {
         Locale locale = MposCommands.defaultLocale;
         DeviceSession.currentReader.onDisconnect();
      }
      DeviceResponse deviceResponse = new DeviceResponse(result, response);
      Objects.toString(deviceResponse.getCommResult());
      // After a cancel, a follow-up packet goes out through send itself with a 1500 ms timeout.
      // Its reply is read and discarded, and the caller still gets the cancelled response.
      if (deviceResponse.getCommResult() == CommEnum$COMMRET.CANCEL) {
         Locale locale = MposCommands.defaultLocale;
         // tell the device the command was cancelled
         DeviceResponse cancelResponse = send(new CommPacket(7432, 4), 1500);
         if (cancelResponse.getCommResult() == CommEnum$COMMRET.NOERROR) {
            cancelResponse.readByte();
         }
      }
      return deviceResponse;
   }

   /** Starts the receive loop (WorkerTask 0) that fills receiveQueue; disconnect() stops and joins it. */
   public static synchronized void startWorker() {
      // Starts at most one worker; a second call while one exists does nothing.
      if (workerThread == null) {
         stopRequested = false;
         workerThread = new Thread(monitor, "mpos-recv");
         workerThread.start();
      }
   }

   public static void disconnect() {
      getConnectMode().name();
      try {
         stopRequested = true;
         Thread thread = DeviceSession.workerThread;
         if (thread != null) {
            // Blocks until the worker ends, then clears the field so startWorker can start a new
            // one.
            thread.join();
            DeviceSession.workerThread = null;
         }
         DeviceSession.currentReader.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // connected is cleared even when joining or closing the reader throws.
      connected = false;
   }
}
