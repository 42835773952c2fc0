/*
 * Nine constants with no fields or methods, so only their name and ordinal set them apart.
 */
package com.taldelio.app.rd.rd_service;

public enum RdApp{
    MANTRA,
    MORPHO,
    STARTEK,
    TATVIK,
    SECUGEN,
    EVOLUTE,
    ARATEK,
    MANTRAL1,
    STARTEKL1,
}
