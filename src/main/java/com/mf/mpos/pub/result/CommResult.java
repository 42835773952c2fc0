package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum$COMMRET;

/** Base of the mPOS command results: status holds the CommEnum$COMMRET of the exchange. */
public class CommResult {
   public final int kind;
   public CommEnum$COMMRET status;

   public CommResult(int kind) {
      this.kind = kind;
   }
}
