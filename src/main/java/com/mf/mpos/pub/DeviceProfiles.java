/*
 * Static per-model tables plus a parser for whitespace-separated key=value strings. The maps are
 * raw, start empty, and are never filled here.
 */
package com.mf.mpos.pub;

import android.os.Build;

import java.util.HashMap;

/** Per-model link settings and the parser of "key=value key=value" device strings. */
public abstract class DeviceProfiles {
   public static final HashMap modelParams = new HashMap();
   public static final HashMap bluetoothTypes = new HashMap();
   public static final int[] defaultParams = new int[12];

   public static String currentModel() {
      return Build.MODEL;
   }

   /**
    * Splits on runs of whitespace and keeps each token whose first '=' lies past index 0,
    * splitting the token at that '='. For example, "a=1 b==2 =x y" gives a→1 and b→"=2". Null
    * input gives an empty map, and for a duplicate key the later value wins.
    */
   public static HashMap parseParams(String text) {
      HashMap map = new HashMap();
      for (String part : (text == null ? "" : text).trim().split("\\s+")) {
         int eq = part.indexOf('=');
         if (eq > 0) {
            map.put(part.substring(0, eq), part.substring(eq + 1));
         }
      }
      return map;
   }
}
