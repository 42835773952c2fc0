/*
 * Runs a background loop that pulls bytes from DeviceSession.currentReader and rebuilds frames
 * that begin with the marker 'M','F' and a two-byte length, then passes each complete frame on.
 * Progress on a frame is kept in tempLen and expectLen across passes, so one frame may arrive over
 * many reads. A frame whose sequence byte follows CommPacket.sequence is copied into a RecvFrame
 * and added to DeviceSession.receiveQueue. Other frames are parsed as DeviceResponse and may be
 * logged. The loop ends only when DeviceSession.stopRequested becomes true.
 */
package com.dorvafen.comm;

import android.os.SystemClock;
import android.util.Log;

import com.mf.mpos.pub.MposCommands;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import app.bluetooth.link.ConnectionConfig;
import protocol.CommPacket;

/**
 * mode 0 runs the receive loop until DeviceSession.stopRequested (DeviceSession.startWorker).
 */
public final class WorkerTask implements Runnable {
    public final int mode;

    public WorkerTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        int receive;

        // Only mode 0 has work; for any other mode run returns at once.
        switch (mode) {
            case 0: {
                RecvFrame recvFrame;
                // Starts at 4096 bytes and is replaced by a larger copy when a frame needs more;
                // it never shrinks back.
                byte[] recvData = new byte[4096];
                ConnectionConfig config = DeviceSession.connectionConfig;
                // tempLen counts the bytes of the current frame held in recvData, with 0 meaning
                // none; expectLen is the full frame size, known only once tempLen reaches 4.
                int expectLen = 0;
                int tempLen = 0;

                while (!DeviceSession.stopRequested) {

                    // While disconnected, a pass does nothing but the SystemClock.sleep(10) call at the bottom,
                    // and any partial frame state is kept.
                    if (DeviceSession.currentReader.isConnected())
                        try {
                            receive = DeviceSession.currentReader.available();
                            if (receive > 0) {
                                // The marker search runs only between frames. The reads are
                                // short-circuited, so a byte other than 'M', or an 'M' not
                                // followed by 'F', is consumed and dropped, and the next pass
                                // tries again.
                                if ((tempLen == 0) && (DeviceSession.currentReader.read(recvData, 0, 1) == 1) && (recvData[0] == 'M') && (DeviceSession.currentReader.read(recvData, 1, 1) == 1) && (recvData[1] == 'F')) {
                                    tempLen = 2;
                                    expectLen = 0;
                                }
                                if ((tempLen >= 2) && (tempLen < 4)) {
                                    // Reads at most the missing header bytes, so if only one
                                    // length byte has arrived, the other is picked up on a later
                                    // pass.
                                    tempLen += DeviceSession.currentReader.read(recvData, tempLen, 4 - tempLen);
                                    if (tempLen == 4) {
                                        // Both bytes are read as decimal digits: 0x01 0x25 gives
                                        // 100 + 25 = 125, and adding 6 gives a 131-byte frame. A
                                        // nibble above 9, such as 0x1A, makes parseInt throw, and
                                        // the handler below drops the frame.
                                        int l0len = Integer.parseInt(String.format("%02X", recvData[2] & 0xFF)) * 100;
                                        int l1len = Integer.parseInt(String.format("%02X", recvData[3] & 0xFF));
                                        expectLen = l0len + l1len + 6;
                                        // Two decimal-coded bytes give at most 9999, so a frame
                                        // can need up to 10005 bytes.
                                        if (expectLen > recvData.length) {
                                            recvData = Arrays.copyOf(recvData, expectLen);
                                        }
                                    }
                                }

                                if (tempLen >= 4) {
                                    // Asks only for the rest of this frame, so bytes of a
                                    // following frame stay in the stream for the next marker
                                    // search.
                                    tempLen += DeviceSession.currentReader.read(recvData, tempLen, expectLen - tempLen);
                                    if (tempLen == expectLen) {
                                        // 序号为本端序号+1（0x7F 之后回到 0）的帧放入接收队列
                                        boolean isResponse = ((CommPacket.sequence + 1 == (int) recvData[7]) || ((CommPacket.sequence == 0x7F) && (recvData[7] == 0x00)));

                                        if (isResponse) {
                                            // The frame is copied out because recvData is reused
                                            // for the next frame; the queue gets an array exactly
                                            // tempLen long.
                                            recvFrame = new RecvFrame();
                                            recvFrame.data = new byte[tempLen];
                                            recvFrame.length = tempLen;

                                            System.arraycopy(recvData, 0, recvFrame.data, 0, tempLen);

                                            DeviceSession.receiveQueue.add(recvFrame);
                                        } else {
                                            // Frames that do not match the expected sequence go to
                                            // DeviceResponse; a payload-length value of 7595
                                            // suppresses the hex log.
                                            DeviceResponse dr = new DeviceResponse(tempLen, recvData);
                                            int ret = dr.getPayloadLength();
                                            if (ret != 7595) {
                                                Log.d("handlerecv:", Hex.toHexString(recvData, 0, tempLen));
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

                                        // Resetting both counters sends the next pass back to the
                                        // marker search.
                                        expectLen = 0;
                                        tempLen = 0;
                                    }
                                }
                            } else {
                                // With nothing available, this sleep adds to the one at the bottom
                                // of the loop, so an idle pass takes about 20 ms.
                                Thread.sleep(10);
                            }
                        } catch (Exception ex) {
                            ConnectionConfig errorConfig = DeviceSession.connectionConfig;
                            ex.getMessage();
                            // the frame in hand is dropped; the next pass looks for a new marker
                            expectLen = 0;
                            tempLen = 0;
                            // Waits 300 ms after any exception before the loop polls again.
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    SystemClock.sleep(10);
                }

            }
            break;
        }
    }
}
