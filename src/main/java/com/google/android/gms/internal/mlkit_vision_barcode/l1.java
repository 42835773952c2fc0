/*
 * Holds one shared encoder whose encode never writes anything and always throws what
 * ExceptionFactory.create returns for the object.
 */
package com.google.android.gms.internal.mlkit_vision_barcode;

import encoders.ObjectEncoder;
import app.imaging.ExceptionFactory;

public final class l1 implements ObjectEncoder {
	public static final l1 a = new l1();
	
	static {
		// Runs once at class load, pairing d0_2 with indexes 1, 2 and 3, each with zzff.DEFAULT.
		T0_2.l(T0_2.e(d0_2.class, new a0_2(1, zzff.DEFAULT)));
		T0_2.l(T0_2.e(d0_2.class, new a0_2(2, zzff.DEFAULT)));
		T0_2.l(T0_2.e(d0_2.class, new a0_2(3, zzff.DEFAULT)));
	}
	
	@Override
	public final void encode(Object obj, Object encoder) {
		throw ExceptionFactory.create(obj);
	}
}
