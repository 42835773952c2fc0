/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.fingpay.microatmsdk.data;

public class KekVerificationRequestModel {
}
