/*
 * Enumerates the nine scanning device kinds known to the app. getEntries returns a Kotlin
 * EnumEntries list built once from values() when the class initializes.
 */
package com.bravalia.Sec2Pay.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScanningDevice {
    MANTRA,
    MORPHO,
    STARKET,
    TATVIK,
    SECUGEN,
    EVOLUTE,
    ARATEK,
    MANTRA_110,
    STARTEK_L1;

    private static final EnumEntries<ScanningDevice> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ScanningDevice> getEntries() {
        return $ENTRIES;
    }
}
