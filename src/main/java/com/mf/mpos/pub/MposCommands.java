package com.mf.mpos.pub;

import app.audio.AudioConfig;
import android.os.SystemClock;

import com.mf.mpos.pub.result.FlagResult;
import com.mf.mpos.pub.result.PinResult;
import com.mf.mpos.pub.result.PosKeyResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.ReadCardResult$Tag;
import com.mf.mpos.pub.result.TextResult;
import com.mf.yeepay.mpos.support.DeviceParamter;
import com.dorvafen.comm.DeviceResponse;
import com.dorvafen.comm.DeviceSession;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bouncycastle.util.encoders.Hex;

import protocol.CommPacket;
import queue.PacketQueue;
import transaction.TransactionRequest;

public abstract class MposCommands {
   public static Locale defaultLocale = Locale.CHINA;
   public static byte protocolMode = 0;
   public static final boolean enabled = true;
   /**
    * Holds up to 15 packets.
    */
   public static final PacketQueue packetBuffer = new PacketQueue(15);

   static {
      // Table of device parameters with their sizes
      CommPacket paramTable = new CommPacket();
      // Parameters are registered in this order with their sizes. Only the debit and credit totals
      // and the unconfirmed-record entry get 4 as the last argument.
      paramTable.extras = new HashMap<>();
      paramTable.offset = 0;
      paramTable.addParam(DeviceParamter.DeviceParamTrmnlNo, 8, 0);
      paramTable.addParam(DeviceParamter.DeviceParamMerchNo, 15, 0);
      paramTable.addParam(DeviceParamter.DeviceParamBatchNo, 6, 0);
      paramTable.addParam(DeviceParamter.DeviceParamFlowNo, 6, 0);
      paramTable.addParam(DeviceParamter.DeviceParamSignFlag, 1, 0);
      paramTable.addParam(DeviceParamter.DeviceParamSettleFlag, 1, 0);
      paramTable.addParam(DeviceParamter.DeviceParamParamterVersion, 16, 0);
      paramTable.addParam(DeviceParamter.DeviceParamParamterTaskId, 8, 0);
      paramTable.addParam(DeviceParamter.DeviceParamSoftVersion, 11, 0);
      paramTable.addParam(DeviceParamter.DeviceParamSoftTaskId, 8, 0);
      paramTable.addParam(DeviceParamter.DeviceParamMerchNm, 60, 0);
      paramTable.addParam(DeviceParamter.DeviceParamDebitTotalAmount, 4, 4);
      paramTable.addParam(DeviceParamter.DeviceParamDebitTotalCount, 4, 4);
      paramTable.addParam(DeviceParamter.DeviceParamCreditTotalAmount, 4, 4);
      paramTable.addParam(DeviceParamter.DeviceParamCreditTotalCount, 4, 4);
      paramTable.addParam(DeviceParamter.DeviceParamSignedDate, 14, 0);
      paramTable.addParam(DeviceParamter.DeviceParamLastOrderPrintStatus, 1, 0);
      paramTable.addParam(DeviceParamter.DeviceParamMerchCode, 11, 0);
      paramTable.addParam(DeviceParamter.DeviceParamPosYear, 4, 0);
      paramTable.addParam(DeviceParamter.DeviceParamUpadteUrl, 64, 0);
      paramTable.addParam(DeviceParamter.DeviceParamPosDate, 14, 0);
      paramTable.addParam(DeviceParamter.DeviceParamUnconfirmRecord, 4, 4);
      paramTable.addParam(DeviceParamter.DeviceParamTmsFlag, 1, 0);
      paramTable.addParam(DeviceParamter.DeviceParamPosSN, 30, 0);
   }

   public static TextResult queryPosInfo() {
      DeviceResponse response = DeviceSession.send(new CommPacket(32776, 4), 5000);
      TextResult result = new TextResult();
      result.status = response.getCommResult();
      response.getPayloadLength();
      // Fields are read only when the exchange succeeded and the payload length matches. Any other
      // outcome, including a communication error, is reported as PARAMSERR.
      if (result.status == CommEnum$COMMRET.NOERROR && response.getPayloadLength() == 32776) {
         result.label = response.getText();
         result.label = result.label.trim();
         byte keyStatus = response.readByte();
         CommEnum$POSSTATUS posstatus;
         switch (keyStatus) {
            case -1:
               posstatus = CommEnum$POSSTATUS.WORKKEYLOAD;
               break;
            case 0:
               posstatus = CommEnum$POSSTATUS.WORKKEYLOAD;
               break;
            case 1:
               posstatus = CommEnum$POSSTATUS.WORKKEYLOAD;
               break;
            case 2:
               posstatus = CommEnum$POSSTATUS.WORKKEYLOAD;
               break;
            default:
               posstatus = CommEnum$POSSTATUS.WORKKEYLOAD;
         }

         // The reads must keep this order, since each one advances the response cursor: label, key
         // status, one skipped byte, version text, then two more texts.
         response.readByte();
         result.value = response.getText();
         response.getText();
         response.getText();
         String version = result.value;
         if (version != null) {
            try {
               if (version.contains("M60M-READER-V")) {
                  String versionStr = version.substring(13, 17);
                  Integer.parseInt(versionStr.replace(".", ""));
                  Integer.parseInt(versionStr.replace(".", ""));
               }
            } catch (NumberFormatException ignored) {
            }
         }
      } else {
         result.status = CommEnum$COMMRET.PARAMSERR;
      }

      return result;
   }

   public static CardReadResult readCard(TransactionRequest request) {
      CardReadResult result = new CardReadResult();
      result.Map = new HashMap<>();
      // Only a sale with no amount asks the terminal for one. The wait is the request's own
      // seconds plus 10. Example: 30 s gives a 40000 ms timeout.
      if (request.amount == 0L && request.transType == CommEnum$TRANSTYPE.FUNC_SALE) {
         // Let the terminal prompt for the amount first
         String amtStr = request.amountLabel;
         CommPacket amountPacket = new CommPacket(32781, 4);
         int timeoutSec = request.timeout;
         amountPacket.addByte((byte) timeoutSec);
         amountPacket.addString(amtStr);
         DeviceResponse amountResponse = DeviceSession.send(
               amountPacket, (timeoutSec + 10) * 1000);
         CommEnum$COMMRET commResult = amountResponse.getCommResult();
         byte inputStatus;
         String enteredAmount;
         if (commResult == CommEnum$COMMRET.NOERROR) {
            inputStatus = amountResponse.readByte();
            // Status 0 means an amount was entered and 12 bytes of digits follow. Long.parseLong
            // below throws NumberFormatException if they are not all digits.
            if (inputStatus == 0) {
               byte[] amountBytes = amountResponse.readBytes(12);
               enteredAmount = new String(amountBytes);
            } else {
               enteredAmount = null;
            }
         } else {
            enteredAmount = null;
            inputStatus = -1;
         }

         result.status = commResult;
         if (commResult != CommEnum$COMMRET.NOERROR) {
            return result;
         }

         // A cancelled or failed entry returns cardType 0 with status still NOERROR. Callers must
         // check cardType, not only status.
         if (inputStatus != 0) {
            result.cardType = 0;
            return result;
         }

         request.amount = Long.parseLong(enteredAmount);
      }

      CommPacket packet = new CommPacket(32777, 4);
      packet.addByte((byte) 7);
      packet.addByte((byte) request.timeout);
      packet.addByte((byte) 1);
      packet.addString(request.amountLabel);
      long amount = request.amount;
      // A zero amount is sent as an empty string, not "0".
      packet.addString(amount == 0L ? "" : String.valueOf(amount));
      packet.addByte(protocolMode);
      byte[] amountBcd = Hex.decode(String.format("%012d", request.amount));
      byte[] amountField = new byte[6];
      System.arraycopy(amountBcd, 0, amountField, 0, 6);
      packet.params.add(amountField);
      byte[] otherAmountBcd = Hex.decode(String.format("%012d", 0L));
      byte[] otherAmountField = new byte[6];
      System.arraycopy(otherAmountBcd, 0, otherAmountField, 0, 6);
      packet.params.add(otherAmountField);
      byte transCode = (byte) request.cardMode;
      // A transCode of -1 means derive it from transType. Types with no mapping are sent as -103.
      if (transCode == -1) {
         switch (request.transType) {
            case FUNC_SALE:
            case FUNC_QPBOC:
            case FUNC_EC_PURCHASE:
            case FUNC_INSTALMENT:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
               transCode = 0;
               break;
            case FUNC_PREAUTH:
               transCode = 3;
               break;
            case FUNC_BALANCE:
            case FUNC_ALLIANCE_BALANCE:
               transCode = 49;
               break;
            case FUNC_EC_LOAD:
               transCode = 96;
               break;
            case FUNC_EC_LOAD_CASH:
               transCode = 99;
               break;
            case FUNC_EC_NOT_BIND_OUT:
            case FUNC_EC_NOT_BIND_IN:
               transCode = 98;
               break;
            case FUNC_EC_VOID_LOAD_CASH:
               transCode = 23;
               break;
            case FUNC_PBOC_LOG:
               transCode = 10;
               break;
            case FUNC_LOAD_LOG:
               transCode = 11;
               break;
            case FUNC_EC_BALANCE:
               transCode = 103;
               break;
            default:
               transCode = -103;
               break;
         }
      }

      packet.addByte(transCode);
      int totalLength = 0;
      // Concatenates every array from the amount list in order. An empty list adds zero bytes.
      for (byte[] item : (ArrayList<byte[]>) request.tagList) {
         totalLength += item.length;
      }

      byte[] amountData = new byte[totalLength];
      int index = 0;
      for (byte[] item : (ArrayList<byte[]>) request.tagList) {
         System.arraycopy(item, 0, amountData, index, item.length);
         index += item.length;
      }

      packet.addBytes(amountData);
      packet.addByte(request.entryMode);
      packet.addByte((byte) request.pinMode);
      // The PIN flag goes out as the ASCII digit '1' or '0', not as 1 or 0.
      packet.addByte(request.pinFlag ? (byte) 49 : (byte) 48);
      packet.addByte(request.cvmCode);
      packet.addByte(request.terminalType);
      int retryCount = request.retryCount;
      packet.addByte((byte) retryCount);
      packet.addByte(request.emvFlag ? (byte) 1 : (byte) 0);
      // Pads traceNo on the right with spaces to at least six characters. Example: "42" becomes
      // "42    ". Longer values are sent as they are.
      packet.addVarBytes(String.format("%-6s", request.traceNo).getBytes(Charset.forName("GBK")));
      packet.addString(request.referenceNo);
      packet.addByte(request.cardType);
      packet.addByte((byte) 0);
      HashMap optionalTags = new HashMap<>();
      String.format("%02x", Integer.valueOf(1));
      String.format("%02x", Integer.valueOf(2));
      String.format("%02x", Integer.valueOf(3));
      String.format("%02x", Integer.valueOf(4));
      String.format("%02x", Integer.valueOf(5));
      String.format("%02x", Integer.valueOf(10));
      String.format("%02x", Integer.valueOf(11));
      String.format("%02x", Integer.valueOf(12));
      String.format("%02x", Integer.valueOf(13));

      // Length in hex digits of the TLV encoded optional tags
      int hexLength = 0;
      // Counts hex digits, not bytes, so the byte buffer below is half this total.
      for (Map.Entry entry : (Set<Map.Entry>) optionalTags.entrySet()) {
         hexLength = ((String) entry.getKey()).length() + hexLength;
         if (entry.getValue() != null) {
            int valueLength = ((String) entry.getValue()).length();
            if (valueLength < 127 && valueLength > 0) {
               hexLength += 2;
            } else if (valueLength < 255) {
               hexLength += 4;
            } else if (valueLength < 65535) {
               hexLength += 6;
            }

            hexLength += ((String) entry.getValue()).length();
         }
      }

      int dataLength = hexLength / 2;
      byte[] optionalData = new byte[dataLength];
      int position = 0;
      // Each entry is written as its tag bytes followed by a length. A length below 127 takes one
      // byte. A length below 255 takes 0x81 plus one byte. A length below 65535 takes 0x82 plus
      // two big-endian bytes. For a value of 65535 bytes or more, only the tag is written. A null
      // value gets a single zero length byte.
      for (Map.Entry entry : (Set<Map.Entry>) optionalTags.entrySet()) {
         byte[] keyBytes = Hex.decode((String) entry.getKey());
         System.arraycopy(keyBytes, 0, optionalData, position, keyBytes.length);
         position += keyBytes.length;
         if (entry.getValue() != null) {
            byte[] valueBytes = Hex.decode((String) entry.getValue());
            int valueLength = valueBytes.length;
            int dataOffset;
            if (valueLength < 127 && valueLength > 0) {
               optionalData[position] = (byte) valueBytes.length;
               dataOffset = position + 1;
            } else if (valueLength < 255) {
               optionalData[position] = -127;
               optionalData[position + 1] = (byte) valueBytes.length;
               dataOffset = position + 2;
            } else {
               if (valueLength >= 65535) {
                  continue;
               }

               optionalData[position] = -126;
               optionalData[position + 1] = (byte) (valueLength >> 8 & 0xff);
               optionalData[position + 2] = (byte) (valueLength & 0xff);
               dataOffset = position + 3;
            }

            System.arraycopy(valueBytes, 0, optionalData, dataOffset, valueBytes.length);
            position = dataOffset + valueBytes.length;
         } else {
            optionalData[position] = 0;
            position++;
         }
      }

      char[] hexChars = "0123456789abcdef".toCharArray();
      int nibbleCount = dataLength * 2;
      byte[] nibbles = new byte[nibbleCount];
      // Splits each byte into its high and then low nibble. Masking with 0xf keeps negative bytes
      // in the 0 to 15 index range of hexChars. Example: 0x9F gives "9f", which is upper-cased
      // before sending.
      for (int i = 0; i < dataLength; i++) {
         int nibbleIndex = i * 2;
         nibbles[nibbleIndex] = (byte) (optionalData[i] >> 4 & 0xf);
         nibbles[nibbleIndex + 1] = (byte) (optionalData[i] & 0xf);
      }

      StringBuffer hexBuffer = new StringBuffer();
      for (int i = 0; i < nibbleCount; i++) {
         hexBuffer.append(hexChars[nibbles[i]]);
      }

      packet.addBytes(Hex.decode(hexBuffer.toString().toUpperCase()));
      // Both values are treated as unsigned bytes for the timeout. Example: a channel type of
      // (byte) 200 arrives as -56 and becomes 200 again. With a retry count of 60 the wait is (60
      // + 200 + 10) * 1000 ms.
      int retryTimeout = retryCount;
      if (retryTimeout < 0) {
         retryTimeout += 256;
      }

      int channelTimeout = (byte) request.timeout;
      if (channelTimeout < 0) {
         channelTimeout += 256;
      }

      DeviceResponse response = DeviceSession.send(packet, (retryTimeout + channelTimeout + 10) * 1000);
      result.status = response.getCommResult();
      if (result.status == CommEnum$COMMRET.NOERROR) {
         result.status = response.getCommResult();
         // Only these two payload lengths are parsed. Any other length leaves status NOERROR with
         // no card fields filled.
         if (response.getPayloadLength() == 32777 || response.getPayloadLength() == 32793) {
            // Response body: tag byte, two byte big endian length, value
            byte[] tlvData = response.readLengthPrefixed();
            int valueLength;
            int valueOffset;
            // Each entry is one tag byte, then a two-byte big-endian length, then the value.
            // Example: 05 00 03 AA BB CC stores tag 5 with three bytes, and the next entry starts
            // six bytes later. Parsing stops quietly when fewer than three bytes remain or the
            // length overruns the buffer. A repeated tag overwrites the earlier one.
            for (int offset = 0; offset < tlvData.length; offset = valueOffset + valueLength) {
               if (tlvData.length - offset < 3) {
                  break;
               }

               int lengthOffset = offset + 1;
               byte tagId = tlvData[offset];
               valueLength = 0;
               for (int i = 0; i < 2; i++) {
                  valueLength = valueLength * 256 + (tlvData[lengthOffset + i] & 0xff);
               }

               valueOffset = offset + 3;
               if (valueLength > tlvData.length - valueOffset) {
                  break;
               }

               byte[] tagValue = new byte[valueLength];
               System.arraycopy(tlvData, valueOffset, tagValue, 0, valueLength);
               result.Map.put(tagId, tagValue);
            }

            result.cardType = result.getTagInt(ReadCardResult$Tag.cardType);
            result.pan = result.getTagString(ReadCardResult$Tag.pan);
            result.expiryDate = result.getTagString(ReadCardResult$Tag.expData);
            result.serviceCode = result.getTagString(ReadCardResult$Tag.serviceCode);
            result.track2Len = result.getTagInt(ReadCardResult$Tag.track2Len);
            result.track3Len = result.getTagInt(ReadCardResult$Tag.track3Len);
            result.track2 = result.getTagHex(ReadCardResult$Tag.track2);
            result.track3 = result.getTagHex(ReadCardResult$Tag.track3);
            ReadCardResult$Tag randomTag = ReadCardResult$Tag.randomdata;
            result.randomData = result.getTagString(randomTag);
            result.getTagHex(randomTag);
            result.getTagInt(ReadCardResult$Tag.plaintlen);
            ReadCardResult$Tag icDataTag = ReadCardResult$Tag.icData;
            result.icData = result.getTagHex(icDataTag);
            // Only card type 3 in protocol modes 12 and 23 gets this rewrite. Every other case
            // keeps icData exactly as received.
            if (result.cardType == 3 && (protocolMode == 12 || protocolMode == 23)) {
               // Walk the EMV TLV data and clear a non-zero value of the matching tag
               byte[] icBytes = result.getTagBytes(icDataTag.toByte());
               int icLength = icBytes == null ? 0 : icBytes.length;
               int tagOffset = 0;
               // Walks the EMV data one tag at a time. A tag is two bytes when the low five bits
               // of its first byte are all set (0x1F), otherwise one byte. Example: 9F 26 is a
               // two-byte tag and 95 is a one-byte tag.
               while (tagOffset < icLength) {
                  byte[] tagBytes = new byte[4];
                  int tagLength;
                  if ((icBytes[tagOffset] & 0x1f) == 31) {
                     tagLength = 2;
                  } else {
                     tagLength = 1;
                  }

                  if (icLength - tagOffset <= tagLength) {
                     break;
                  }

                  System.arraycopy(icBytes, tagOffset, tagBytes, 0, tagLength);
                  if (tagLength < 0) {
                     break;
                  }

                  int lengthOffset = tagOffset + tagLength;
                  // Length rules: a first byte of 0 means no value, 1 to 127 is the length itself,
                  // and 0x81, 0x82 or 0x83 mean one, two or three length bytes follow. Any other
                  // first byte is treated as zero length.
                  int tagValueLength = icBytes[lengthOffset] & 0xff;
                  byte[] tagValue;
                  int lengthBytes;
                  if (tagValueLength == 0) {
                     tagValueLength = 0;
                     lengthBytes = 0;
                  } else if (128 > tagValueLength) {
                     lengthBytes = 1;
                  } else if (129 == tagValueLength) {
                     if (icLength - lengthOffset < 2) {
                        break;
                     }
                     tagValueLength = icBytes[lengthOffset + 1] & 0xff;
                     lengthBytes = 2;
                  } else if (130 == tagValueLength) {
                     if (icLength - lengthOffset < 3) {
                        break;
                     }
                     tagValueLength = ((icBytes[lengthOffset + 1] & 0xff) << 8) + (icBytes[lengthOffset + 2] & 0xff);
                     lengthBytes = 3;
                  } else if (131 == tagValueLength) {
                     if (icLength - lengthOffset < 4) {
                        break;
                     }
                     tagValueLength = ((icBytes[lengthOffset + 1] & 0xff) << 16) + ((icBytes[lengthOffset + 2] & 0xff) << 8) + (icBytes[lengthOffset + 3] & 0xff);
                     lengthBytes = 4;
                  } else {
                     tagValueLength = 0;
                     lengthBytes = 0;
                  }

                  if (lengthBytes < 0) {
                     break;
                  }

                  if (lengthBytes > 0) {
                     // Stops the walk instead of copying past the end when a declared value length
                     // overruns the remaining IC data.
                     if (tagValueLength > icLength - (lengthOffset + lengthBytes)) {
                        break;
                     }
                     tagValue = new byte[tagValueLength];
                     System.arraycopy(icBytes, lengthOffset + lengthBytes, tagValue, 0, tagValueLength);
                  } else {
                     tagValue = null;
                  }

                  int targetOffset = lengthOffset + lengthBytes;
                  byte[] tvrTag = EmvTagConstants.terminalVerificationResultsTag;
                  // The walk ends at the first matching one-byte tag whether or not its value was
                  // cleared. The value is changed in place in icBytes, and icData is rebuilt only
                  // when the old value was not all zero.
                  if (tagLength == 1 && Arrays.equals(tagBytes, 0, 1, tvrTag, 0, 1)) {
                     byte[] zeroValue = new byte[tagValueLength];
                     if (!Arrays.equals(tagValue, zeroValue)) {
                        System.arraycopy(zeroValue, 0, icBytes, targetOffset, tagValueLength);
                        result.icData = Hex.toHexString(icBytes).toUpperCase();
                     }
                     break;
                  }

                  tagOffset = targetOffset + tagValueLength;
               }
            }

            result.cardSerialNo = result.getTagHex(ReadCardResult$Tag.pansn);
            byte[] fallbackBytes = result.getTagBytes(ReadCardResult$Tag.fallback.toByte());
            int fallbackValue;
            // Reads the fallback tag as a big-endian unsigned number. Example: 00 01 gives 1. Only
            // a value of exactly 1 sets fallback, and a missing tag counts as 0.
            if (fallbackBytes != null) {
               int fallbackLength = fallbackBytes.length;
               fallbackValue = 0;
               for (int i = 0; i < fallbackLength; i++) {
                  fallbackValue = fallbackValue * 256 + (fallbackBytes[i] & 0xff);
               }
            } else {
               fallbackValue = 0;
            }

            result.fallback = fallbackValue == 1;
            result.pinLength = result.getTagInt(ReadCardResult$Tag.pinLen);
            result.pinCiphertext = result.getTagHex(ReadCardResult$Tag.pinblock);
            result.macData = result.getTagString(ReadCardResult$Tag.ksn);
            result.getTagString(ReadCardResult$Tag.mac);
            result.getTagString(ReadCardResult$Tag.macrandom);
            // Same big-endian rule for the trackisplain tag. Its value of 1 is what sets
            // fallbackError, which then trims the track strings below.
            byte[] plainBytes = result.getTagBytes(ReadCardResult$Tag.trackisplain.toByte());
            int plainValue;
            if (plainBytes != null) {
               int plainLength = plainBytes.length;
               plainValue = 0;
               for (int i = 0; i < plainLength; i++) {
                  plainValue = plainValue * 256 + (plainBytes[i] & 0xff);
               }
            } else {
               plainValue = 0;
            }

            result.fallbackError = plainValue == 1;
            result.getTagString(ReadCardResult$Tag.cardname);
            result.getTagHex(ReadCardResult$Tag.encPAN);
            result.getTagInt(ReadCardResult$Tag.fallback_error);
            result.getTagHex(ReadCardResult$Tag.ic_ksn);
            result.macRandom = result.getTagHex(ReadCardResult$Tag.pin_ksn);
            result.signData = result.getTagHex(ReadCardResult$Tag.mac_ksn);
            result.encryptedPan = result.getTagHex(ReadCardResult$Tag.mag_ksn);
            result.getTagHex(ReadCardResult$Tag.encryptPan);
            result.getTagHex(ReadCardResult$Tag.signData);
            result.getTagHex(ReadCardResult$Tag.scanCode);
            result.getTagHex(ReadCardResult$Tag.traceNo);
            result.getTagHex(ReadCardResult$Tag.amount);
            result.getTagHex(ReadCardResult$Tag.transType);
            result.getTagInt(ReadCardResult$Tag.emvResult);
            // When fallbackError is set, each track string longer than its reported length is cut
            // to that many characters. Shorter or null tracks are left alone.
            if (result.fallbackError) {
               if (result.track2 != null && result.track2.length() > result.track2Len) {
                  result.track2 = result.track2.substring(0, result.track2Len);
               }

               if (result.track3 != null && result.track3.length() > result.track3Len) {
                  result.track3 = result.track3.substring(0, result.track3Len);
               }
            }
         }
      }

      return result;
   }

   public static FlagResult connect(String device) {
      System.currentTimeMillis();
      HashMap modelParams = DeviceProfiles.modelParams;
      CommEnum$CONNECTMODE mode = DeviceSession.getConnectMode();
      // For BLE with no device string, builds space-separated key=value settings for the current
      // model. Only entries that differ from defaultParams are included, and index 0 to 11 maps to
      // the names in the order written. A model with no profile connects with the empty string.
      if (mode == CommEnum$CONNECTMODE.BLE && device.length() == 0) {
         // Build the parameter string from the values that differ from the defaults
         String model = DeviceProfiles.currentModel();
         HashMap profiles = DeviceProfiles.modelParams;
         String params;
         if (profiles.containsKey(model)) {
            int[] values = (int[]) profiles.get(model);
            int[] defaults = DeviceProfiles.defaultParams;
            if (values[0] != defaults[0]) {
               params = "setBpsBase=" + values[0] + " ";
            } else {
               params = "";
            }
            if (values[1] != defaults[1]) {
               params = params + "sendleading=" + values[1] + " ";
            }
            if (values[2] != defaults[2]) {
               params = params + "sendleading2=" + values[2] + " ";
            }
            if (values[3] != defaults[3]) {
               params = params + "leadingnumber=" + values[3] + " ";
            }
            if (values[4] != defaults[4]) {
               params = params + "dflag0=" + values[4] + " ";
            }
            if (values[5] != defaults[5]) {
               params = params + "termtype=" + values[5] + " ";
            }
            if (values[6] != defaults[6]) {
               params = params + "nMaxVolume=" + values[6] + " ";
            }
            if (values[7] != defaults[7]) {
               params = params + "nfudu=" + values[7] + " ";
            }
            if (values[8] != defaults[8]) {
               params = params + "npacklen=" + values[8] + " ";
            }
            if (values[9] != defaults[9]) {
               params = params + "nsendpacksize=" + values[9] + " ";
            }
            if (values[10] != defaults[10]) {
               params = params + "audioSource=" + values[10] + " ";
            }
            if (values[11] != defaults[11]) {
               params = params + "sendmode=" + values[11] + " ";
            }
         } else {
            params = device;
         }
         params.compareTo(device);
         device = params;
      } else if (DeviceSession.getConnectMode() == CommEnum$CONNECTMODE.BLUETOOTH && !DeviceProfiles.parseParams(device).containsKey("mac")) {
         String model = DeviceProfiles.currentModel();
         HashMap bluetoothTypes = DeviceProfiles.bluetoothTypes;
         int[] values;
         if (bluetoothTypes.containsKey(model)) {
            values = (int[]) bluetoothTypes.get(model);
         } else {
            values = null;
         }
         device = "mac=" + device + " ";
         if (values != null) {
            device = device + "type=" + values[0] + " ";
         }
      }

      FlagResult result = new FlagResult();
      // Clears any earlier cancel so it does not abort this new connection.
      DeviceSession.cancelled = false;
      System.currentTimeMillis();
      boolean connected = DeviceSession.currentReader.connect(device);
      DeviceSession.startWorker();
      System.currentTimeMillis();
      result.enabled = connected;
      SystemClock.sleep(1000L);
      if (result.enabled) {
         handshake: {
            if (DeviceSession.getConnectMode() == CommEnum$CONNECTMODE.AUDIO) {
               HashMap val = DeviceProfiles.parseParams(device);
               CommPacket packet = new CommPacket(7594, 4);
               // Settings missing from the device string fall back to the default leading number,
               // and to 0 for the other three fields.
               if (val.containsKey("leadingnumber")) {
                  packet.addShort((short) Integer.parseInt((String) val.get("leadingnumber")));
               } else {
                  packet.addShort((short) DeviceProfiles.defaultParams[3]);
               }

               if (val.containsKey("npacklen")) {
                  packet.addShort((short) Integer.parseInt((String) val.get("npacklen")));
               } else {
                  packet.addShort((short) 0);
               }

               if (val.containsKey("nfudu")) {
                  packet.addByte((byte) Integer.parseInt((String) val.get("nfudu")));
               } else {
                  packet.addByte((byte) 0);
               }

               if (val.containsKey("termtype")) {
                  packet.addByte((byte) Integer.parseInt((String) val.get("termtype")));
               } else {
                  packet.addByte((byte) 0);
               }

               // Only a CANCEL reply aborts the audio handshake. Other results still go on to the
               // time exchange.
               if (DeviceSession.send(packet, 1000).getCommResult() == CommEnum$COMMRET.CANCEL) {
                  result.enabled = false;
                  break handshake;
               }
            }

            // Send the current time to the terminal
            Date now = new Date();
            // Sends the phone's local time as yyyyMMddHHmmss together with the protocol mode. A
            // reply byte of 0 means the terminal accepted it.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
            CommPacket timePacket = new CommPacket(7428, 4);
            timePacket.addVarBytes(timestamp.getBytes(Charset.forName("GBK")));
            timePacket.addByte(protocolMode);
            DeviceResponse response = DeviceSession.send(timePacket, 5000);
            CommEnum$COMMRET commResult = response.getCommResult();
            byte reply;
            // The reply byte is read only when the response still has data past the read offset.
            // Otherwise 0 is assumed.
            if (commResult == CommEnum$COMMRET.NOERROR && response.offset < response.status - 2) {
               reply = response.readByte();
            } else {
               reply = (byte) 0;
            }

            Objects.toString(commResult);
            if (commResult == CommEnum$COMMRET.NOERROR) {
               result.enabled = reply == 0;
            } else {
               result.enabled = false;
            }
         }

         // Any failed step after the link is opened closes it again, so a false result never
         // leaves a connection open.
         if (!result.enabled) {
            DeviceSession.currentReader.disconnect();
         }
      }

      if (DeviceSession.getConnectMode() == CommEnum$CONNECTMODE.AUDIO) {
         ConcurrentLinkedQueue queue = AudioConfig.queue;
      }

      System.currentTimeMillis();
      return result;
   }

   public static com.mf.mpos.pub.result.EmptyResult updateIcAid(CommEnum$ICAIDACTION action, byte[] data) {
      CommPacket packet = new CommPacket(7170, 4);
      packet.addByte(action.toByte());
      packet.addBytes(data);
      DeviceResponse response = DeviceSession.send(packet, 5000);
      com.mf.mpos.pub.result.EmptyResult result = new com.mf.mpos.pub.result.EmptyResult();
      result.status = response.getCommResult();
      if (result.status == CommEnum$COMMRET.NOERROR) {
         response.readLengthPrefixed();
      }

      return result;
   }

   public static com.mf.mpos.pub.result.EmptyResult updateIcPublicKey(CommEnum$ICPUBLICKEYACTION action, byte[] data) {
      CommPacket packet = new CommPacket(7169, 4);
      packet.addByte(action.toByte());
      packet.addBytes(data);
      DeviceResponse response = DeviceSession.send(packet, 5000);
      com.mf.mpos.pub.result.EmptyResult result = new com.mf.mpos.pub.result.EmptyResult();
      result.status = response.getCommResult();
      if (result.status == CommEnum$COMMRET.NOERROR) {
         response.readLengthPrefixed();
      }

      return result;
   }

   public static PosKeyResult readPosKey(String osn) {
      CommPacket packet = new CommPacket(6689, 4);
      packet.addByte((byte) 6);
      packet.addByte((byte) 30);
      packet.addString(osn);
      packet.addByte((byte) 0);
      // Allows 100 s because the terminal waits on the operator before replying.
      DeviceResponse response = DeviceSession.send(packet, 100000);
      PosKeyResult ret = new PosKeyResult();
      ret.status = response.getCommResult();
      if (ret.status == CommEnum$COMMRET.NOERROR) {
         CommEnum$POSKEYTYPE selected;
         // Reply code 0 means OK, 2 means timeout and 6 means cancel. Any other code returns with
         // keyType unset.
         switch (response.readByte()) {
            case 0:
               selected = CommEnum$POSKEYTYPE.OK;
               ret.keyType = selected;
               break;
            case 2:
               selected = CommEnum$POSKEYTYPE.TIMEOUT;
               ret.keyType = selected;
               break;
            case 6:
               selected = CommEnum$POSKEYTYPE.CANCEL;
               ret.keyType = selected;
               break;
            default:
               return ret;
         }

         if (ret.keyType.equals(CommEnum$POSKEYTYPE.OK)) {
            response.readByte();
            // The key size follows the response's status value. 22 and unlisted values give an
            // 8-byte key. 32 gives an 8-byte key plus a 10-byte check. 40 gives a 16-byte key plus
            // a 10-byte check. 30 gives a 16-byte key.
            switch (response.status) {
               case 22:
                  ret.keyData = response.readBytes(8);
                  break;
               case 32:
                  ret.keyData = response.readBytes(8);
                  ret.keyCheck = response.readBytes(10);
                  break;
               case 40:
                  ret.keyData = response.readBytes(16);
                  ret.keyCheck = response.readBytes(10);
                  break;
               default:
                  if (response.status == 30) {
                     ret.keyData = response.readBytes(16);
                  } else {
                     ret.keyData = response.readBytes(8);
                  }
            }
         }
      }

      return ret;
   }

   public static PinResult loadWorkKey(CommEnum$KEYINDEX keyIndex, byte[] key, byte[] check) {
      CommPacket packet = new CommPacket(36928, 4);
      packet.addByte((byte) 4);
      packet.addByte(keyIndex.toByte());
      packet.addVarBytes(key);
      packet.addVarBytes(check);
      DeviceResponse response = DeviceSession.send(packet, 5000);
      PinResult result = new PinResult();
      Objects.toString(response.getCommResult());
      if (response.getCommResult() == CommEnum$COMMRET.NOERROR) {
         // A first reply byte of 0 means the key was loaded. Four further bytes are then read as
         // data.
         result.success = response.readByte() == 0;
         result.data = response.readBytes(4);
      }

      return result;
   }

   public static com.mf.mpos.pub.result.StatusResult loadMainKey(CommEnum$MAINKEYENCRYPT encrypt, CommEnum$KEYINDEX keyIndex, CommEnum$MAINKEYTYPE keyType, byte[] key, byte[] check, byte[] extra) {
      CommPacket packet = new CommPacket(14882, 4);
      packet.addByte(encrypt.toByte());
      packet.addByte(keyIndex.toByte());
      packet.addByte(keyType.toByte());
      packet.addVarBytes(key);
      packet.addVarBytes(check);
      packet.addVarBytes(extra);
      DeviceResponse response = DeviceSession.send(packet, 5000);
      com.mf.mpos.pub.result.StatusResult result = new com.mf.mpos.pub.result.StatusResult();
      result.status = response.getCommResult();
      Objects.toString(response.getCommResult());
      if (result.status == CommEnum$COMMRET.NOERROR) {
         // confirmed is true only when the terminal's first reply byte is 0.
         result.confirmed = response.readByte() == 0;
      }

      return result;
   }

   public static boolean sendDisplayText(String text) {
      CommPacket packet = new CommPacket(7171, 4);
      packet.addBytes(Hex.decode(text));
      // Returns true only for NOERROR. Any other communication result gives false.
      return DeviceSession.send(packet, 5000).getCommResult() == CommEnum$COMMRET.NOERROR;
   }
}
