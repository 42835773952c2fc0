/*
 * Holds one complete received frame, as WorkerTask fills it: an array of exactly length bytes.
 */
package com.dorvafen.comm;

public final class RecvFrame {
    public byte[] data;
    public int length;
}
