/*
 * Each numbered request to m gets a byte flag, a shared default instance, a fresh instance, or an
 * object built around that default.
 */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class l1 extends c0_2 implements z0_2 {
    @Override
    public final Object m(int method, c0_2 arg) {
        // Codes are shifted down by one, so method 1 gives byte 1, method 6 gives zza, and method
        // 2 or any unlisted code gives null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new I0_2(zza, "", new Object[]{"", "", d_2.j, ""});
            case 3:
                return new l1();
            case 4:
                return new C1_2(17, zza);
            case 5:
                return zza;
            default:
                return null;
        }
    }

    /**
     * The shared default, handed to h in the static block below.
     */
    private static final l1 zza = new l1();

    private int zzd;
    private int zze;
    private long zzf;

    static {
        h(l1.class, zza);
    }
}
