package androidx.camera.core.impl;

/** Base of the mPOS command results: status holds the CommEnum$COMMRET of the exchange. */
public class x_2 {
   public final int kind;
   public Object status;

   public x_2(int kind) {
      this.kind = kind;
   }
}
