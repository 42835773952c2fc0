/*
 * Carries device bytes over audio through static state shared in AudioConfig and G_2. init must
 * run first: it fills G_2's sample tables, builds an AudioTrack and posts a WorkerTask to the UI
 * thread. connect reads options from a string parsed by ConfigParser, waits for AudioConfig.index
 * to read 0, starts an AudioRecordThread and reports G_2.r. write hands payloads to G_2.e, while
 * read, available and clearQueue work on the shared AudioConfig.queue. disconnect ends the run and
 * may save the collected samples to a file, and close adds a second WorkerTask on the UI thread.
 */
package app.bluetooth.link;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;

import app.async.AudioRecordThread;
import app.audio.AudioConfig;
import app.audio.PlaybackListener;
import app.imaging.ExceptionFactory;

import com.fingpay.microatmsdk.DeviceConnectActivity;
import com.google.android.gms.internal.mlkit_vision_barcode.A5;
import com.google.android.gms.internal.mlkit_vision_common.G_2;
import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.pub.ConfigParser;
import com.dorvafen.comm.WorkerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AudioStreamChannel implements DeviceReader {
   @Override
   public final void clearQueue() {
      // Drains the shared queue by reading into a scratch 1024-byte buffer until the queue reports
      // empty; the bytes are discarded, and if another thread keeps adding bytes the loop keeps
      // going.
      for(byte[] buffer = new byte[1024]; AudioConfig.queue.size() > 0; this.read(buffer, 0, 1024)) {
         ;
      }
   }

   @Override
   public final void disconnect() {
      // Only a running session is torn down, but G_2.r is still cleared at the end even when
      // nothing was running.
      if(AudioConfig.isRunning) {
         AudioConfig.isRunning = false;
         // isRunning is cleared first, then up to 100 polls, each calling A5.a(300L), wait for
         // AudioConfig.index to read 2; after the last poll the teardown goes on regardless.
         for(int retries = 100; AudioConfig.index != 2 && retries > 0; retries--) {
            A5.a(300L);
         }

         // connect sets this flag from the audiosave option; when it is on, the short[] sample
         // buffers in AudioConfig.buffers are flattened into one byte array and written out.
         if(AudioConfig.isMuted) {
            ArrayList buffers = AudioConfig.buffers;
            int count = buffers.size();
            int sampleCount = 0;
            for(int i = 0; i < count; ++i) {
               sampleCount += ((short[])buffers.get(i)).length;
            }

            // Two bytes per 16-bit sample, so 3 buffers of 1000 samples give 6000 bytes.
            int byteCount = sampleCount * 2;
            byte[] bytes = new byte[byteCount];
            buffers.size();
            int offset = 0;
            // Samples are stored as little-endian 16-bit values.
            for(int i = 0; i < count; ++i) {
               short[] samples = (short[])buffers.get(i);
               for(int j = 0; j < samples.length; ++j) {
                  short sample = samples[j];
                  // For sample 0x1234, bytes[offset] gets 0x34 and bytes[offset + 1] gets 0x12;
                  // for -1 both get 0xFF, because the mask drops the sign extension.
                  bytes[offset + 1] = (byte)(sample >> 8 & 255);
                  bytes[offset] = (byte)(sample & 255);
                  offset += 2;
               }
            }

            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar calendar = Calendar.getInstance();
            // The name is the local time to the second as yyyyMMddHHmmss, followed by the literal
            // text -null. Two saves in the same second share a name, and the later one overwrites
            // the earlier because the stream is opened without append.
            String name = format.format(new Date(calendar.getTimeInMillis())) + "-null";
            // When external storage is not mounted, root is null and StringBuilder.append writes
            // it as the text null, so the directory path then begins with that text.
            String root = Environment.getExternalStorageState().equals("mounted")
                  ? Environment.getExternalStorageDirectory().toString() : null;
            StringBuilder builder = new StringBuilder().append(root);
            String separator = File.separator;
            String directoryPath = ExceptionFactory.appendAndBuild(builder, separator, "audio");
            File directory = new File(directoryPath);
            // mkdir creates only the last path element and its result is not checked. If it fails,
            // the FileOutputStream below throws FileNotFoundException, which is only printed.
            if(!directory.exists()) {
               directory.mkdir();
            }

            String basePath = ExceptionFactory.concatThree(directoryPath, separator, name);
            // With no samples collected no file is created, but the buffers are still cleared
            // below.
            if(byteCount != 0) {
               String path = ExceptionFactory.concat(basePath, ".xnv");

               try (FileOutputStream stream = new FileOutputStream(path, false)) {
                  stream.write(bytes);
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            buffers.clear();
         }

         // Resets the index to 0, the value that connect waits for before it starts a new
         // recording thread.
         AudioConfig.index = 0;
      }

      // This class only ever clears G_2.r; connect reports its value but never sets it to true
      // itself.
      G_2.r = false;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) {
      ConcurrentLinkedQueue queue = AudioConfig.queue;

      int count;
      // Copies at most length bytes and stops early when the queue runs dry; the return value is
      // the number copied, 0 when nothing is waiting.
      for(count = 0; count < length && !queue.isEmpty(); ++count) {
         buffer[count + offset] = (Byte) queue.poll();
      }

      return count;
   }

   @Override
   public final int write(byte[] data, int offset, int length) {
      ConcurrentLinkedQueue queue = AudioConfig.queue;
      // Copies the requested slice so that offset is applied once and the packets below can index
      // from 0.
      byte[] payload = new byte[length];

      for(int i = 0; i < length; ++i) {
         payload[i] = data[offset + i];
      }

      // The sendmode option set to 1 makes G_2.g() run before every write; connect also calls it
      // once at its end.
      if(G_2.q == 1) {
         G_2.g();
      }

      // G_2.p comes from the nsendpacksize option and defaults to 0, which selects a single send
      // of the whole payload.
      if(G_2.p == 0) {
         G_2.e(G_2.f(payload));
      } else {
         // Send in packets of at most G_2.p bytes with a pause between them.
         int sent = 0;
         // With length 10 and a packet size of 4, the packets are 4, 4 and 2 bytes, and each is
         // followed by A5.a(100L).
         while(length > sent) {
            int chunk = length - sent;
            int packetSize = G_2.p;
            if(chunk > packetSize) {
               chunk = packetSize;
            }

            byte[] packet = new byte[chunk];
            System.arraycopy(payload, sent, packet, 0, chunk);
            G_2.e(G_2.f(packet));
            sent += chunk;
            A5.a(100L);
         }
      }

      ConcurrentLinkedQueue remaining = AudioConfig.queue;
      // The full length is reported as written whatever the sends did; there is no partial count.
      return length;
   }

   @Override
   public final int available() {
      // Counts the bytes waiting in the shared queue, the same bytes that read consumes.
      return AudioConfig.queue.size();
   }

   @Override
   public final boolean isConnected() {
      return G_2.r;
   }

   @Override
   public final void init(DeviceConnectActivity activity) {
      // Fills four 10-entry tables with full-scale 16-bit values: f holds five -32768 then five
      // 32767, g the reverse, h all -32768 and i all 32767.
      G_2.l = 1;
      G_2.j = new short[135000];
      G_2.d = 44100;
      G_2.f = new short[10];
      G_2.g = new short[10];
      G_2.h = new short[10];
      G_2.i = new short[10];

      for(int i = 0; i < 10; ++i) {
         if(i < 5) {
            G_2.f[i] = -32768;
            G_2.h[i] = -32768;
            G_2.g[i] = 32767;
            G_2.i[i] = 32767;
         } else {
            G_2.f[i] = 32767;
            G_2.h[i] = -32768;
            G_2.g[i] = -32768;
            G_2.i[i] = 32767;
         }
      }

      // The AudioTrack constants are stream type 3 (STREAM_MUSIC), channel config 4
      // (CHANNEL_OUT_MONO), format 2 (ENCODING_PCM_16BIT) and mode 1 (MODE_STREAM), at the 44100
      // Hz in G_2.d. The minimum buffer size is stored in G_2.e and also used as the track's
      // buffer size.
      G_2.e = AudioTrack.getMinBufferSize(G_2.d, 4, 2);
      G_2.c = new AudioTrack(3, G_2.d, 4, 2, G_2.e, 1);
      G_2.c.setPlaybackPositionUpdateListener(new PlaybackListener());
      // Kept so that close can post its WorkerTask to the same activity; close skips that step
      // while this is null.
      G_2.m = activity;
      activity.runOnUiThread(new WorkerTask(2));
   }

   @Override
   public final boolean connect(String config) {
      // A second connect while G_2.r is set returns at once and ignores the new options.
      if(G_2.r) {
         return true;
      }

      HashMap params = ConfigParser.parse(config);
      boolean saveAudio;
      // Only the value "1" turns saving on; any other value, or a missing key, leaves it off.
      if(params.containsKey("audiosave")) {
         saveAudio = ((String)params.get("audiosave")).equals("1");
         if(saveAudio) {
            int valueCount = ConfigParser.valueCount;
            int[] values = new int[valueCount];

            for(int i = 0; i < ConfigParser.defaultValues.length; ++i) {
               values[i] = ConfigParser.defaultValues[i];
            }

            HashMap overrides = ConfigParser.parse(config);
            for(int i = 0; i < ConfigParser.valueKeys.length; ++i) {
               if(ConfigParser.valueKeys[i].length() > 0 && overrides.containsKey(ConfigParser.valueKeys[i])) {
                  values[i] = Integer.parseInt((String)overrides.get(ConfigParser.valueKeys[i]));
               }
            }

            String summary = "";
            for(int i = 0; i < valueCount; ++i) {
               if(i != 0) {
                  summary = ExceptionFactory.concat(summary, "-");
               }
               summary = summary + values[i];
            }
         }
      } else {
         saveAudio = false;
      }

      int bpsBase;
      // setBpsBase is accepted only as 0 or 1, and a missing key or a value such as 2 or -1 falls
      // back to 0. A non-numeric value here, or for any numeric option below, makes
      // Integer.parseInt throw NumberFormatException out of connect.
      if(!params.containsKey("setBpsBase") || (bpsBase = Integer.parseInt((String)params.get("setBpsBase"))) < 0
            || bpsBase > 1) {
         bpsBase = 0;
      }

      if(params.containsKey("sendleading")) {
         G_2.n = Integer.parseInt((String)params.get("sendleading"));
      }

      if(params.containsKey("sendleading2")) {
         G_2.o = Integer.parseInt((String)params.get("sendleading2"));
      }

      if(params.containsKey("nMaxVolume")) {
         G_2.a = Integer.parseInt((String)params.get("nMaxVolume"));
      }

      // sendleading, sendleading2 and nMaxVolume keep their earlier values when absent, but the
      // packet size and sendmode reset to 0 on each connect.
      if(params.containsKey("nsendpacksize")) {
         G_2.p = Integer.parseInt((String)params.get("nsendpacksize"));
      } else {
         G_2.p = 0;
      }

      // flags start as {1, 0, 0}. One device model gets flags[1] = 1, dflag0 and dflag1 override
      // either entry, and the array then becomes AudioConfig.channelMap.
      int[] flags = new int[3];
      String model = Build.MODEL;
      flags[0] = 1;
      flags[1] = 0;
      if("HUAWEI G750-T01".equals(model)) {
         flags[0] = 1;
         flags[1] = 1;
      }

      if(params.containsKey("dflag0")) {
         flags[0] = Integer.parseInt((String)params.get("dflag0"));
      }

      if(params.containsKey("dflag1")) {
         flags[1] = Integer.parseInt((String)params.get("dflag1"));
      }

      // The audioSource option is stored in AudioConfig.volume, which is 1 when the option is
      // absent.
      if(params.containsKey("audioSource")) {
         AudioConfig.volume = Integer.parseInt((String)params.get("audioSource"));
      } else {
         AudioConfig.volume = 1;
      }

      if(params.containsKey("sendmode")) {
         G_2.q = Integer.parseInt((String)params.get("sendmode"));
      } else {
         G_2.q = 0;
      }

      AudioConfig.channelMap = flags;
      AudioConfig.mode = bpsBase;
      int retries = 100;
      // Polls up to 100 times for AudioConfig.index to return to 0, the value disconnect sets.
      // After the last poll connect goes on anyway.
      for(int waits = 100; AudioConfig.index != 0 && waits > 0; waits--) {
         A5.a(100L);
      }

      // disconnect later reads isMuted to decide whether to save AudioConfig.buffers, which is
      // emptied here so each session starts with no samples.
      AudioConfig.isMuted = saveAudio;
      AudioConfig.isRunning = true;
      AudioConfig.buffers.clear();

      int copyLength = 64;
      byte[] version = new byte[64];
      NativeAudioDecode.lib_ver(version);

      // The library version is a zero-terminated string.
      int length;
      for(length = 0; length < 64 && version[length] != 0; length++) {
         ;
      }

      if(length >= 64) {
         length = 64;
      }

      if(length > 0) {
         byte[] versionBytes = new byte[length];
         if(length <= 64) {
            copyLength = length;
         }

         for(int i = 0; i < copyLength; i++) {
            try {
               versionBytes[i] = version[i];
            } catch (Exception e) {
               e.printStackTrace();
               break;
            }
         }

         try {
            new String(versionBytes, "UTF8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }

      // index is set to 0 before the thread starts, so the wait below reacts only to a change made
      // after this point. The thread's buffer is ten times AudioRecord's minimum for the
      // configured rate, channel and format.
      AudioConfig.index = 0;
      AudioRecordThread recordThread = new AudioRecordThread();
      recordThread.bufferSize = AudioRecord.getMinBufferSize(AudioConfig.sampleRate, AudioConfig.channelConfig,
            AudioConfig.audioFormat) * 10;
      recordThread.start();
      // Reuses retries, still 100, and polls until index reads 1. Nothing in this class sets 1,
      // and connect continues after 100 polls.
      for(; AudioConfig.index != 1 && retries > 0; retries--) {
         A5.a(100L);
      }

      G_2.g();

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      // The result is whatever G_2.r holds after the 100 ms pause.
      return G_2.r;
   }

   @Override
   public final void close() {
      // Ends the session first, which may save audio, then posts WorkerTask(3) to the activity
      // that init stored.
      disconnect();
      Activity activity = G_2.m;
      if(activity != null) {
         activity.runOnUiThread(new WorkerTask(3));
      }
   }
}
