/*
 * Mutable holder for what one card read yields for a micro-ATM request. Most fields are write-only
 * here; only the card number and the amount can be read back.
 */
package com.fingpay.microatmsdk.data;

public class CardDetails {
    private String cardNumber;
    private String pansn;
    private String track2Data;
    private String chipData;
    private String posEntryMode;
    private String expiryDate;
    /**
     * The amount is a primitive double, so it reads 0.0 when unset, and a value such as 0.1 is
     * held as the nearest binary fraction rather than exactly.
     */
    private double amount;
    private String pin;
    private String newPin;
    private String ksn;
    private String encryptedPan;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public void setPansn(String pansn) { this.pansn = pansn; }
    public void setTrack2Data(String track2Data) { this.track2Data = track2Data; }
    public void setChipData(String chipData) { this.chipData = chipData; }
    public void setPosEntryMode(String posEntryMode) { this.posEntryMode = posEntryMode; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public void setPin(String pin) { this.pin = pin; }
    public void setNewPin(String newPin) { this.newPin = newPin; }
    public void setKsn(String ksn) { this.ksn = ksn; }
    public void setEncryptedPan(String encryptedPan) { this.encryptedPan = encryptedPan; }
}
