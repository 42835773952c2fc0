/*
 * Wraps a device reply: status holds the received length or a negative error code, and data holds
 * the raw frame. Reads share one cursor, offset, which starts at 10, just past the header and the
 * two-digit result code. readLengthPrefixed, readBytes and readByte each advance it, so fields
 * must be read in frame order.
 */
package com.dorvafen.comm;

import com.mf.mpos.pub.CommEnum$COMMRET;

import java.io.UnsupportedEncodingException;

import app.bluetooth.link.ConnectionConfig;

public final class DeviceResponse {
   public final byte[] data;
   public int offset = 10;
   public final int status;

   public DeviceResponse(int status, byte[] data) {
      this.data = data;
      this.status = status;
   }

   public final byte[] readLengthPrefixed() {
      int start = this.offset;
      byte[] bytes = new byte[0];
      byte[] data = this.data;
      if (data != null) {
         int length = data.length;
         int dataStart = start + 2;
         if (length >= dataStart) {
            // two-byte BCD length prefix
            String digits = String.format("%02x%02x", data[start], data[start + 1]);
            try {
               // Bytes 0x01,0x23 give "0123" and a count of 123. A hex letter makes parsing fail,
               // and a count larger than the remaining data also yields an empty array.
               int count = Integer.parseInt(digits);
               if (count <= length - dataStart) {
                  bytes = new byte[count];
                  System.arraycopy(data, dataStart, bytes, 0, count);
               }
            } catch (NumberFormatException e) {
            }
         }
      }
      // Advances past the prefix even on failure, so the next field is read from after these two
      // bytes.
      this.offset = this.offset + 2 + bytes.length;
      return bytes;
   }

   public final int getPayloadLength() {
      // Reads bytes 5 and 6 big-endian only when more than seven bytes came back, so 0x01,0x02
      // gives 258.
      if (this.status > 7) {
         byte[] data = this.data;
         return (data[5] & 255) * 256 + (data[6] & 255);
      }
      return 0;
   }

   public final String getText() {
      byte[] bytes = this.readLengthPrefixed();
      int length = bytes.length;
      String text = "";
      if (length > 0) {
         byte[] copy = new byte[length];
         System.arraycopy(bytes, 0, copy, 0, length);

         try {
            // Decodes as GBK; an empty field or an unsupported charset yields an empty string.
            text = new String(copy, "GBK");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }

      return text;
   }

   public final CommEnum$COMMRET getCommResult() {
      int code = this.status;
      CommEnum$COMMRET result;
      if (code < 0) {
         ConnectionConfig config = DeviceSession.connectionConfig;
         if (code == CommErrorCode.CONNECTERROR.toInt()) {
            result = CommEnum$COMMRET.CONNFAIL;
         } else if (code == CommErrorCode.SENDERROR.toInt()) {
            result = CommEnum$COMMRET.CONNDISCONNECT;
         } else if (code == CommErrorCode.RECVTIMEOUTERROR.toInt()) {
            result = CommEnum$COMMRET.TIMEOUT;
         } else if (code == CommErrorCode.USERCANCELERROR.toInt()) {
            result = CommEnum$COMMRET.CANCEL;
         } else if (code == CommErrorCode.DISCONNECTERROR.toInt()) {
            result = CommEnum$COMMRET.CONNDISCONNECT;
         } else {
            result = CommEnum$COMMRET.OTHERERR;
         }
      } else {
         try {
            // Success replies carry two ASCII digits at bytes 8-9, used as an enum index, so "03"
            // selects values()[3]. Non-digits or an out-of-range index map to OTHERERR.
            code = Integer.parseInt(new String(this.data, 8, 2));
            result = CommEnum$COMMRET.values()[code];
         } catch (Exception e) {
            result = CommEnum$COMMRET.OTHERERR;
         }
      }

      return result;
   }

   public final byte[] readBytes(int count) {
      byte[] bytes = new byte[count];
      byte[] data = this.data;
      System.arraycopy(data, offset, bytes, 0, count);
      offset += count;
      return bytes;
   }

   public final byte readByte() {
      return this.data[this.offset++];
   }
}
