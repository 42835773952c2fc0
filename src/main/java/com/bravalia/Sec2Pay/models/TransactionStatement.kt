/*
 * One statement row; date and amount stay strings here and are not parsed into numbers or dates.
 */
package com.bravalia.Sec2Pay.models

data class TransactionStatement (
    val date: String,
    val txnType: String,
    val amount: String,
    val narration: String
)
