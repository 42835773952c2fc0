package com.fingpay.microatmsdk.data;

public class CardDetails {
    private String cardNumber;
    private String pansn;
    private String track2Data;
    private String chipData;
    private String posEntryMode;
    private String expiryDate;
    private double amount;
    private String pin;
    private String newPin;
    private String ksn;
    private String encryptedPan;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getPansn() { return pansn; }
    public void setPansn(String pansn) { this.pansn = pansn; }
    public String getTrack2Data() { return track2Data; }
    public void setTrack2Data(String track2Data) { this.track2Data = track2Data; }
    public String getChipData() { return chipData; }
    public void setChipData(String chipData) { this.chipData = chipData; }
    public String getPosEntryMode() { return posEntryMode; }
    public void setPosEntryMode(String posEntryMode) { this.posEntryMode = posEntryMode; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public String getNewPin() { return newPin; }
    public void setNewPin(String newPin) { this.newPin = newPin; }
    public String getKsn() { return ksn; }
    public void setKsn(String ksn) { this.ksn = ksn; }
    public String getEncryptedPan() { return encryptedPan; }
    public void setEncryptedPan(String encryptedPan) { this.encryptedPan = encryptedPan; }
}
