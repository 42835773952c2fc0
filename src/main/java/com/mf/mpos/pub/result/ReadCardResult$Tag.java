/*
 * Numbers the TLV tags of a card-read reply; CardReadResult.getTagInt, getTagString and getTagHex
 * take these and look up their toByte value in the map. Codes run from 0x01 to 0x21 without gaps,
 * plus Max at 0xFF, which toByte returns as -1.
 */
package com.mf.mpos.pub.result;

/**
     * 读卡TLV标签列表
     */
public enum ReadCardResult$Tag {
        cardType(0x01),
        pan(0x02),
        expData(0x03),
        serviceCode(0x04),
        track2Len(0x05),
        track3Len(0x06),
        track2(0x07),
        track3(0x08),
        randomdata(0x09),
        plaintlen(0x0a),
        icData(0x0b),
        fallback(0x0c),
        pinLen(0x0d),
        pinblock(0x0e),
        pansn(0x0F),
        ksn(0x10),
        mac(0x11),
        macrandom(0x12),
        encPAN(0x13),
        trackisplain(0x14),
        cardname(0x15),
        fallback_error(0x16),
        pin_ksn(0x17),
        ic_ksn(0x18),
        mag_ksn(0x19),
        mac_ksn(0x1a),
        encryptPan(0x1b),
        signData(0x1c),
        scanCode(0x1d),
        traceNo(0x1e),
        amount(0x1f),
        transType(0x20),
        emvResult(0x21),
        Max(0xff);

        byte tag;
        ReadCardResult$Tag(int tag)
    {
        // The cast keeps the low eight bits, and every code lies within 0x00 to 0xFF, so none is
        // lost.
        this.tag = (byte)tag;
    }

        public byte toByte()
    {
        return this.tag;
    }
    }
