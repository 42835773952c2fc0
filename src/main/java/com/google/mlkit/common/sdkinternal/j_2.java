package com.google.mlkit.common.sdkinternal;

/** USB reader-thread state: a running flag, b the thread, c the device handler, d the byte queue. */
public final class j_2 {
   public volatile boolean a;
   public Object b;
   public Object c;
   public Object d;
}
