/*
 * Robolectric tests of MposCommands, which talks over DeviceSession's Bluetooth socket to a
 * StandInMposReader that answers each command and exposes fields such as clock, ipek, card, status
 * and silent for the tests to set or check. Tests needing a link call connect first; tearDown
 * disconnects, stops the reader and sets the static protocolMode back to 0, so a test that raises
 * it does not affect the others. request builds a TransactionRequest from an amount, a type and
 * EMV tags given as hex.
 */
package com.mf.mpos.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;

import com.dorvafen.comm.DeviceSession;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.PinResult;
import com.mf.mpos.pub.result.PosKeyResult;
import com.mf.mpos.pub.result.TextResult;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mposreader.StandInMposReader;
import transaction.TransactionRequest;

@RunWith(RobolectricTestRunner.class)
public class MposCommandsTest {
   private StandInMposReader reader;

   @Before
   public void setUp() {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
      reader = new StandInMposReader().watch(() -> DeviceSession.connectionConfig.socket);
   }

   @After
   public void tearDown() throws Exception {
      DeviceSession.disconnect();
      reader.stop();
      MposCommands.protocolMode = 0;
   }

   /**
    * Connecting must report enabled and leave DeviceSession's currentReader connected.
    */
   private void connect() {
      assertTrue(MposCommands.connect("04:23:00:00:00:01").enabled);
      assertTrue(DeviceSession.currentReader.isConnected());
   }

   private static TransactionRequest request(long amount, CommEnum$TRANSTYPE type, String... tags) {
      TransactionRequest r = new TransactionRequest();
      r.amount = amount;
      r.transType = type;
      // Balance requests use card mode 49, all other types 1.
      r.cardMode = type == CommEnum$TRANSTYPE.FUNC_BALANCE ? 49 : 1;
      for (String t : tags) {
         r.tagList.add(Hex.decode(t));
      }
      return r;
   }

   @Test
   public void connectSetsReaderClockAndQueryPosInfoReadsSerialAndFirmware() throws Exception {
      connect();
      // connect sets the reader's clock, which the reader keeps as 14 digits.
      assertTrue(reader.clock.matches("\\d{14}"));
      // a frame whose length is not decimal is dropped, and the answers after it still arrive
      java.io.OutputStream link = shadowOf(DeviceSession.connectionConfig.socket).getInputStreamFeeder();
      link.write(new byte[] {'M', 'F', 0x1A, 0x00});
      link.flush();
      Thread.sleep(200); // the receive loop reads it before the next command is sent
      // The serial comes back as label and the firmware as value.
      TextResult info = MposCommands.queryPosInfo();
      assertEquals(CommEnum$COMMRET.NOERROR, info.status);
      assertEquals("M60M00012345", info.label);
      assertEquals("M60M-READER-V1.07", info.value);
   }

   @Test
   public void loadWorkKeyStoresIpekAndPinEntryReturnsBlockAndKsn() {
      connect();
      byte[] ipek = Hex.decode("6AC292FAA1315B4D858AB3A3D7D5933A");
      // An 8-byte key, the first half of the 16-byte IPEK, is refused; the full key succeeds, the
      // reader keeps it and 4 bytes come back.
      PinResult bad = MposCommands.loadWorkKey(CommEnum$KEYINDEX.INDEX0, Arrays.copyOf(ipek, 8), Hex.decode("FFFF9876543210E00000"));
      assertFalse(bad.success);
      PinResult ok = MposCommands.loadWorkKey(CommEnum$KEYINDEX.INDEX0, ipek, Hex.decode("FFFF9876543210E00000"));
      assertTrue(ok.success);
      assertEquals(4, ok.data.length);
      assertArrayEquals(ipek, reader.ipek);
      // PIN entry for the card gives an 8-byte block and a KSN matching the loaded one except for
      // its last digit, one higher.
      PosKeyResult pin = MposCommands.readPosKey("6071940000000017");
      assertEquals(CommEnum$POSKEYTYPE.OK, pin.keyType);
      assertEquals(8, pin.keyData.length);
      assertEquals("FFFF9876543210E00001", Hex.toHexString(pin.keyCheck).toUpperCase());
   }

   @Test
   public void readCardParsesCardDataAndEmvTagsFromTerminalParams() {
      connect();
      // Terminal parameters go first; the 5F2A value sent here reappears in the card's icData.
      assertTrue(MposCommands.sendDisplayText("5F2A0209789F1A020978"));
      MposCommands.loadWorkKey(CommEnum$KEYINDEX.INDEX0, Hex.decode("6AC292FAA1315B4D858AB3A3D7D5933A"), Hex.decode("FFFF9876543210E00000"));
      CardReadResult card = MposCommands.readCard(request(25000, CommEnum$TRANSTYPE.FUNC_SALE, "9F02", "9C", "5F2A", "95"));
      assertEquals(CommEnum$COMMRET.NOERROR, card.status);
      assertEquals(2, card.cardType);
      assertEquals("6071940000000017", card.pan);
      // The raw result map also holds the PAN, as bytes, under key 2.
      assertEquals("6071940000000017", new String((byte[]) card.Map.get((byte) 2)));
      assertEquals("2812", card.expiryDate);
      assertTrue(card.track2.startsWith("6071940000000017D2812620"));
      assertEquals("01", card.cardSerialNo);
      // icData lists the requested tags in the order they were asked for.
      assertEquals("9F02060000000250009C01015F2A02097895050000000000", card.icData);
      assertEquals(16, card.pinCiphertext.length());
      assertEquals("FFFF9876543210E00001", card.macRandom);
   }

   @Test
   public void contactlessReadClearsTvrBehindLongBerLengthInProtocolMode12() {
      connect();
      // Mode 12 with card type 3, a nonzero TVR and a 300-byte issuer script.
      MposCommands.protocolMode = 12;
      reader.card.type = 3;
      reader.card.tvr = Hex.decode("0000048000");
      reader.card.issuerScript = new byte[300];
      CardReadResult card = MposCommands.readCard(request(0, CommEnum$TRANSTYPE.FUNC_BALANCE, "DF31", "95"));
      assertEquals(3, card.cardType);
      // 300 bytes need BER's long length form, 82 01 2C, right after tag DF31; the TVR at the end
      // comes back all zero even though a nonzero value was set.
      assertTrue(card.icData.startsWith("DF3182012C"));
      assertTrue(card.icData.endsWith("95050000000000"));
   }

   @Test
   public void commandsFailWithoutLinkOnSilenceAndOnBadStatus() {
      // Before any connection, readCard reports CONNDISCONNECT.
      assertEquals(CommEnum$COMMRET.CONNDISCONNECT, MposCommands.readCard(request(100, CommEnum$TRANSTYPE.FUNC_SALE)).status);
      DeviceSession.valvoZa.close(); // a closed USB reader has nothing queued
      assertEquals(0, DeviceSession.valvoZa.available());
      DeviceSession.valvoZa.clearQueue();
      // With nothing queued and no link, sendDisplayText returns false.
      assertFalse(MposCommands.sendDisplayText("9F1A020356"));
      connect();
      // A reader status of 02 maps to PARAMSERR for both readCard and queryPosInfo and leaves the
      // card's pan null.
      reader.status = "02";
      CardReadResult card = MposCommands.readCard(request(100, CommEnum$TRANSTYPE.FUNC_SALE, "9F02"));
      assertEquals(CommEnum$COMMRET.PARAMSERR, card.status);
      assertNull(card.pan);
      assertEquals(CommEnum$COMMRET.PARAMSERR, MposCommands.queryPosInfo().status);
      reader.status = "00";
      // A reader that stays silent makes the next command end in TIMEOUT.
      reader.silent = true;
      assertEquals(CommEnum$COMMRET.TIMEOUT, MposCommands.updateIcAid(CommEnum$ICAIDACTION.ADD, Hex.decode("9F0607A0000005241010")).status);
   }
}
