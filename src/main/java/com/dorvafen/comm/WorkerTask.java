package com.dorvafen.comm;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Trace;

import androidx.core.os.k_2;

import com.google.android.gms.internal.mlkit_vision_barcode.A5;
import com.google.android.gms.internal.mlkit_vision_common.G_2;
import com.mf.mpos.pub.MposCommands;

import emoji.EmojiCompatHelper;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import app.audio.HeadsetState;
import app.bluetooth.link.ConnectionConfig;
import protocol.CommPacket;

/**
 * mode selects the job. 0 runs the receive loop until DeviceSession.stopRequested, 1 runs
 * initializeInternal, and 2 calls G_2.a() and then initializeAudio. Any other value only calls
 * G_2.a().
 */
public final class WorkerTask implements Runnable {
    public final int mode;

    public WorkerTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        int receive;

        switch (mode) {
            case 0: {
                RecvFrame recvFrame;
                // Starts at 4096 bytes and grows to a whole frame when a header announces more. It
                // never shrinks.
                byte[] recvData = new byte[4096];
                ConnectionConfig config = DeviceSession.config;
                int expectLen = 0;
                int tempLen = 0;

                // tempLen counts the bytes of the current frame held in recvData. A value of 0
                // means the loop is still looking for the MF start marker.
                while (!DeviceSession.stopRequested) {

                    // While disconnected, a pass does nothing but the A5.a(10) call at the bottom,
                    // and any partial frame state is kept.
                    if (DeviceSession.transport.isConnected())
                        try {
                            receive = DeviceSession.transport.available();
                            if (receive > 0) {
                                // Bytes are taken one at a time, and a frame starts only when M is
                                // followed by F. If M is read but the next byte is not F, both
                                // bytes are consumed and dropped.
                                if ((tempLen == 0) && (DeviceSession.transport.read(recvData, 0, 1) == 1) && (recvData[0] == 'M') && (DeviceSession.transport.read(recvData, 1, 1) == 1) && (recvData[1] == 'F')) {
                                    tempLen = 2;
                                    expectLen = 0;
                                }
                                // Length bytes 2 and 3 may arrive over several passes. The read
                                // never goes past byte 4.
                                if ((tempLen >= 2) && (tempLen < 4)) {
                                    tempLen += DeviceSession.transport.read(recvData, tempLen, 4 - tempLen);
                                    if (tempLen == 4) {
                                        // Both bytes are read as decimal digits: 0x01 0x25 gives
                                        // 100 + 25 = 125, and adding 6 gives a 131-byte frame. A
                                        // nibble above 9, such as 0x1A, makes parseInt throw, and
                                        // the handler below catches it.
                                        int l0len = Integer.parseInt(String.format("%02X", recvData[2] & 0xFF)) * 100;
                                        int l1len = Integer.parseInt(String.format("%02X", recvData[3] & 0xFF));
                                        expectLen = l0len + l1len + 6;
                                        if (expectLen > recvData.length) {
                                            recvData = Arrays.copyOf(recvData, expectLen);
                                        }
                                    }
                                }

                                if (tempLen >= 4) {
                                    // Only the missing bytes are read, so bytes of the next frame
                                    // stay in the transport.
                                    tempLen += DeviceSession.transport.read(recvData, tempLen, expectLen - tempLen);
                                    if (tempLen == expectLen) {
                                        // 序号为本端序号+1（0x7F 之后回到 0）的帧放入接收队列
                                        boolean isResponse = ((CommPacket.sequenceNo + 1 == (int) recvData[7]) || ((CommPacket.sequenceNo == 0x7F) && (recvData[7] == 0x00)));

                                        if (isResponse) {
                                            // The frame is copied at its exact length because
                                            // recvData is reused for the next frame.
                                            recvFrame = new RecvFrame();
                                            recvFrame.data = new byte[tempLen];
                                            recvFrame.length = tempLen;

                                            A5.l(0, 0, tempLen, recvFrame.data, recvData);

                                            DeviceSession.receiveQueue.add(recvFrame);
                                        } else {
                                            // Other frames are handled here. Every value except
                                            // 7595 from getPayloadLength() is logged, and a 7595
                                            // frame is read as length-prefixed GBK text.
                                            DeviceResponse dr = new DeviceResponse(tempLen, recvData);
                                            int ret = dr.getPayloadLength();
                                            if (ret != 7595) {
                                                A5.m("handlerecv:", recvData, tempLen);
                                            }

                                            if (36885 == ret) {
                                                Locale locale = MposCommands.defaultLocale;
                                            } else if (32778 == ret) {
                                                dr.readByte();
                                                Locale locale = MposCommands.defaultLocale;
                                            } else if (7595 == ret) {
                                                byte[] tmpData = dr.readLengthPrefixed();
                                                String log = new String(tmpData, Charset.forName("GBK"));
                                            }
                                        }

                                        // Reset after every complete frame, whether it matched or
                                        // not, so the next pass looks for a new marker.
                                        expectLen = 0;
                                        tempLen = 0;
                                    }
                                }
                            } else {
                                // Nothing is available, so the loop waits 10 ms instead of
                                // spinning.
                                Thread.sleep(10);
                            }
                        } catch (Exception ex) {
                            ConnectionConfig errorConfig = DeviceSession.config;
                            ex.getMessage();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    A5.a(10);
                }

            }
            break;
            case 1: {
                initializeInternal();
            }
            break;
            case 2: {
                G_2.a();
                initializeAudio();
            }
            break;
            default: {
                G_2.a();
            }
            break;
        }
    }

    private void initializeAudio() {
        try {
            AudioManager audioManager = (AudioManager) G_2.m.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            HeadsetState headsetState = new HeadsetState();
            headsetState.headsetOn = false;
            headsetState.hasMicrophone = false;
            // The initial state comes from isWiredHeadsetOn(). hasMicrophone stays false here.
            headsetState.headsetOn = audioManager.isWiredHeadsetOn();
            headsetState.audioManager = audioManager;
            G_2.b = headsetState;

            IntentFilter filter = new IntentFilter();
            // HEADSET_PLUG is a sticky broadcast, so registering also delivers the last plug state
            // at once.
            filter.addAction("android.intent.action.HEADSET_PLUG");

            G_2.m.registerReceiver(G_2.b, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeInternal() {
        try {
            int cookie = k_2.a;
            // endSection in finally keeps Trace begin and end balanced even if load() throws.
            // load() runs only when an instance already exists.
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiCompatHelper.instance != null) EmojiCompatHelper.get().load();
        } finally {
            Trace.endSection();
        }
    }

}
