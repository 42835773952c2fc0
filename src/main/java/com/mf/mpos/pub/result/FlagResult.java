/*
 * Carries a single on/off flag and, unlike its siblings, does not extend CommResult.
 */
package com.mf.mpos.pub.result;

public final class FlagResult {
    public boolean enabled  ;
}
