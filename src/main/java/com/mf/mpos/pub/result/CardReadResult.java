/*
 * Holds the fields decoded from a card read and turns them into text or typed values. toString
 * lists the outcome, the card type with a spelled-out meaning, and most fields, choosing Chinese
 * or English meanings from MposCommands.defaultLocale. The getTag methods work on Map, a raw table
 * from tag byte to byte array. getTagBytes does the lookup, and getTagInt, getTagString and
 * getTagHex convert its result, each taking a ReadCardResult$Tag and using its toByte value.
 */
package com.mf.mpos.pub.result;

import org.bouncycastle.util.encoders.Hex;
import com.mf.mpos.pub.CommEnum$COMMRET;
import com.mf.mpos.pub.MposCommands;

import java.util.HashMap;
import java.util.Locale;

/**
 * 刷卡信息结果对象
 */
public final class CardReadResult extends CommResult {

    public int cardType;
    public String pan;

    public String expiryDate; //卡有效期

    public String serviceCode; //服务码

    public int track2Len; //二磁道长度

    public int track3Len; //三磁道长度

    public String track2; //二磁道信息

    public String track3; //三磁道信息

    public String randomData; //随机数

    public String icData; //IC 卡数据

    public boolean fallback; //fallback 的标志

    public String pinCiphertext;

    public int pinLength;

    public String macData;

    public String macRandom;

    public String encryptedPan;

    public String signData; //签名的数据

    public boolean fallbackError;

    public CardReadResult() {
        super(0);
    }

    @Override
    public final String toString()
    {
        String sDetail = "Communication results:" +status.toDisplayName() + "\n" +
                "Card type:" +(cardType) + "\n";
        //比较此字符串与指定的 CharSequence
        Locale locale = MposCommands.defaultLocale;
        // Chinese meanings are used only when the locale text contains "zh_CN", the text of
        // Locale.CHINA; for example, zh_CN gives 插卡 for type 2, while zh_TW or en_US gives Insert
        // card.
        if(!(locale.toString().contains(Locale.CHINA.toString()))) {
            switch (cardType)
            {
                case 0:
                    sDetail += "Explanation by card type:Canceled";
                    break;
                case 1:
                    sDetail += "Explanation by card type:Swipe card";
                    break;
                case 2:
                    sDetail += "Explanation by card type:Insert card";
                    break;
                case 3:
                    sDetail += "Explanation by card type:Swing card";
                    break;
                case 4:
                    sDetail += "Explanation by card type:Force IC";
                    break;
                case 5:
                    sDetail += "Explanation by card type:Timeout";
                    break;
                case 6:
                    sDetail += "Explanation by card type:Error";
                    break;
                // Codes outside 0 to 6 print as a number, so 9 gives "Card Type:9".
                default: {
                    sDetail += "Explanation by card type:" + String.format("Card Type:%d", cardType);
                    break;
                }
            }
        }
        else {
            switch (cardType)
            {
                case 0:
                    sDetail += "Explanation by card type:取消";
                    break;
                case 1:
                    sDetail += "Explanation by card type:刷卡";
                    break;
                case 2:
                    sDetail += "Explanation by card type:插卡";
                    break;
                case 3:
                    sDetail += "Explanation by card type:挥卡";
                    break;
                case 4:
                    sDetail += "Explanation by card type:强制IC卡";
                    break;
                case 5:
                    sDetail += "Explanation by card type:超时";
                    break;
                case 6:
                    sDetail += "Explanation by card type:读卡错误";
                    break;
                default:  {
                    sDetail += "Explanation by card type:" + String.format("用卡类型:%d", cardType);
                    break;
                }
            }
        }

        sDetail +=   "\n";

        // Null string fields print as "null"; macData, macRandom, encryptedPan, signData,
        // fallbackError and Map are not shown.
        sDetail +=  "Whether FallBack:" +    (fallback ? "Yes" : "No") + "\n" +
        "Main account:" +   (pan) + "\n" +
        "Card validity:" +  (expiryDate) + "\n" +
        "Service code:" +  (serviceCode)+ "\n" +
        "Track 2 length:" +  (track2Len) + "\n" +
        "Track 2 message:" +  (track2)+ "\n" +
        "Track 3 length:" +   (track3Len) + "\n" +
        "Track 3 message:" +  (track3) + "\n" +
        "Random data:" +  (randomData) + "\n" +
        "Card serial No.:" +  (cardSerialNo) + "\n" +
        "IC card data:" +  (icData)+ "\n" +
        "PIN length:" +    (pinLength) + "\n" +
        "PIN Ciphertext:" +  (pinCiphertext) + "\n"  ;

        return   sDetail;
    }

    /**
     * 卡片序列号
     */
    public String cardSerialNo;

    /**
     * Keys must be Byte objects, since getTagBytes boxes its byte argument and a Byte never equals
     * an Integer key; values must be byte arrays, and Map must be set before any getTag call.
     */
    public HashMap Map;

    /**
     * Returns null when the tag is absent.
     */
    public byte[] getTagBytes(byte tag)
    {
        byte[] bResult = null;

        if(Map.containsKey(tag)){
            bResult = (byte[])Map.get(tag);
        }

        return bResult;
    }

    public int getTagInt(ReadCardResult$Tag tag)
    {
        byte[] bTmp = getTagBytes(tag.toByte());
        int iResult = 0;
        // An absent tag gives 0, the same as a stored zero. Example: bytes 0x01 0x2C give 1 * 256
        // + 44 = 300. Past four bytes, the earliest bytes shift out of the 32-bit int.
        if (bTmp != null) {
            // 按大端序把字节累加成整数
            for (int i = 0; i < bTmp.length; i++) {
                iResult *= 256;
                iResult += (0xFF & bTmp[i]);
            }
        }

        return iResult;
    }

    public String getTagString(ReadCardResult$Tag tag)
    {
        String sResult = null;
        if(getTagBytes(tag.toByte()) != null)
        {
            // Decodes with the platform default charset.
            sResult = new String(getTagBytes(tag.toByte()));
        }
        return sResult;
    }

    public String getTagHex(ReadCardResult$Tag tag)
    {
        String sResult = null;
        byte[] btmp = getTagBytes(tag.toByte());
        if(btmp != null)
        {
            // Gives upper-case hex, so bytes 0x0A 0xFF give "0AFF".
            sResult = Hex.toHexString(btmp).toUpperCase();
        }
        return sResult;
    }



};
