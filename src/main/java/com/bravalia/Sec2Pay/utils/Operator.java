/*
 * Declares the four operators ADD, SUB, MUL and DIV. getEntries serves a Kotlin EnumEntries built
 * once from values().
 */
package com.bravalia.Sec2Pay.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Operator {
    ADD,
    SUB,
    MUL,
    DIV;

    private static final EnumEntries<Operator> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Operator> getEntries() {
        return $ENTRIES;
    }
}
