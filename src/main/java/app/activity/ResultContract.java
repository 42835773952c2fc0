/*
 * Abstract contract: createIntent builds a launch Intent from a host and an input, and parseResult
 * turns the returned Intent and result code into an object.
 */
package app.activity;

import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.B_2;

import result.SynchronousResult;

public abstract class ResultContract {
   public abstract Intent createIntent(B_2 host, Parcelable input);

   public SynchronousResult getSynchronousResult(B_2 host, Parcelable input) {
      return null;
   }

   public abstract Object parseResult(Intent intent, int resultCode);
}
