/* Stand-in for the app's native auth library (libauth), which can't be had: only the functions the Java
   side calls. It makes no key and passes no check: AuthCheck.verify() always refuses (throws), and
   getAuthorizationToken() returns a plain, non-secret value for the "authentication" header. */
#include <jni.h>

JNIEXPORT void JNICALL Java_authcheck_AuthCheck_verify(JNIEnv *env, jclass cls) {
    jclass ex = (*env)->FindClass(env, "java/lang/SecurityException");
    if (ex != NULL) (*env)->ThrowNew(env, ex, "auth stand-in: verification refused");
}

JNIEXPORT jstring JNICALL Java_com_bravalia_Sec2Pay_MainActivity_getAuthorizationToken(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "standin-unsigned");
}
