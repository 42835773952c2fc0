/*
 * Holds one shared encoder whose encode always throws; loading the class first runs four calls
 * that pair e_2 with indexes 1 to 4.
 */
package com.google.android.gms.internal.mlkit_vision_common;

import com.google.android.gms.internal.mlkit_vision_barcode.T0_2;
import encoders.ObjectEncoder;
import app.imaging.ExceptionFactory;

public final class l1 implements ObjectEncoder {
	public static final l1 a = new l1();

	static {
		T0_2.l(T0_2.f(e_2.class, new c_2(1, zzah.DEFAULT)));
		T0_2.l(T0_2.f(e_2.class, new c_2(2, zzah.DEFAULT)));
		T0_2.l(T0_2.f(e_2.class, new c_2(3, zzah.DEFAULT)));
		T0_2.l(T0_2.f(e_2.class, new c_2(4, zzah.DEFAULT)));
	}

	@Override
	public final void encode(Object obj, Object encoder) {
		// Nothing is written to the encoder; the call exits only by throwing.
		throw ExceptionFactory.create(obj);
	}
}
