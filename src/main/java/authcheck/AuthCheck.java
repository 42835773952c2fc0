package authcheck;

/** The native auth library's check (libauth, loaded by its callers). */
public final class AuthCheck {
    private AuthCheck() {
    }

    public static native void verify();
}
