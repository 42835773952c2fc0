/*
 * Builds a device token string from the ANDROID_ID setting followed by Build.SERIAL, MODEL, BRAND
 * and ID. The static block loads the native auth library when the class initializes. Whether
 * AuthCheck.verify returns or throws, control ends in the catch block that sets the token.
 */
package com.bravalia.Sec2Pay.utils;

import android.os.Build;
import android.provider.Settings;

import com.bravalia.Sec2Pay.MainActivity;

import authcheck.AuthCheck;

public final class UniqueTokenProvider {
	public final String deviceToken;

	public UniqueTokenProvider(MainActivity context) {
		// A missing ANDROID_ID comes back as null, which the concatenation below renders as the
		// text "null".
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				"android_id");
		try {
			AuthCheck.verify();
			throw null;
		} catch (Exception e) {
			// The token is always built from the device identifiers
			this.deviceToken = androidId + Build.SERIAL + Build.MODEL + Build.BRAND + Build.ID;
			return;
		}
	}

	static {
		System.loadLibrary("auth");
	}
}
