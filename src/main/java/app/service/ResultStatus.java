/*
 * Parcelable value pairing an integer status code with a message. Two instances are equal when
 * both fields match, and it is written to a Parcel as two numbered fields.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.E5;

import parcel.ValueBase;

public final class ResultStatus extends ValueBase {
   public static final Parcelable.Creator<ResultStatus> CREATOR = new com.google.android.gms.common.api.m_2(7);
   public final int statusCode;
   public final String statusMessage;

   public ResultStatus(int statusCode, String statusMessage) {
      this.statusCode = statusCode;
      this.statusMessage = statusMessage;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      if (other == this) {
         equal = true;
      } else {
         if (other instanceof ResultStatus) {
            ResultStatus status = (ResultStatus) other;
            if (status.statusCode == this.statusCode && Checks.equal(status.statusMessage, this.statusMessage)) {
               equal = true;
               return equal;
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Hashes the code alone, which stays consistent with equals because equal objects always
      // share a code.
      return this.statusCode;
   }

   @Override
   public final String toString() {
      // Renders as code, colon, message: 7 with "busy" gives "7:busy", and a null message appears
      // as "null".
      int code = this.statusCode;
      String message = this.statusMessage;
      StringBuilder builder = new StringBuilder();
      builder.append(code);
      builder.append(":");
      builder.append(message);
      return builder.toString();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // The value returned here is handed back to E5.j after the last field; the code goes out as
      // field 1 and the message as field 2.
      int header = E5.i(parcel, 20293);
      E5.k(parcel, 1, 4);
      parcel.writeInt(this.statusCode);
      E5.e(parcel, 2, this.statusMessage);
      E5.j(parcel, header);
   }
}
