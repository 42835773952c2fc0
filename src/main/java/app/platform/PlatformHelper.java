/*
 * Static bridges onto Android platform APIs for popups, permission and app-op checks, icons, layer
 * drawables, fingerprint authentication, image writers, text layout and notifications. Most
 * methods forward a single call. The class is abstract and has no fields, so calls share no state
 * and can be made in any order. The larger pieces are toPlatformIcon, which builds a platform Icon
 * from an IconCompat by kind, and the two crypto converters, which map between CryptoObjectWrapper
 * and FingerprintManager.CryptoObject in the same cipher, signature, mac order.
 */
package app.platform;

import app.location.CryptoObjectWrapper;

import app.compat.BitmapIconFactory;
import app.compat.ResourcePackageResolver;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.Image;
import android.media.ImageWriter;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.B_2;

import java.lang.reflect.InvocationTargetException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import app.common.PopupWindowAnchor;
import app.common.TextLayoutParams;
import app.icon.IconUriResolver;
import app.biometric.AuthenticationCallback;

public abstract class PlatformHelper {
    public static void setOverlapAnchor(PopupWindowAnchor popupWindowAnchor, boolean z) {
        popupWindowAnchor.setOverlapAnchor(z);
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int i) {
        popupWindow.setWindowLayoutType(i);
    }

    public static boolean shouldShowPermissionRationale(B_2 activity, String str) {
        return activity.shouldShowRequestPermissionRationale(str);
    }

    /**
     * Looks up shouldShowRequestPermissionRationale by name on the application's PackageManager
     * and invokes it reflectively. If the method is missing, inaccessible or throws, it falls back
     * to asking the activity.
     */
    public static boolean shouldShowPermissionRationaleReflective(B_2 activity, String str) {
        try {
            PackageManager packageManager = activity.getApplication().getPackageManager();
            return (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class).invoke(packageManager, str);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException unused) {
            return activity.shouldShowRequestPermissionRationale(str);
        }
    }

    public static boolean shouldShowPermissionRationaleCompat(B_2 activity, String str) {
        return activity.shouldShowRequestPermissionRationale(str);
    }

    /**
     * Switches on iconCompat.a and casts iconCompat.b to what that kind carries. Kind -1 returns b
     * itself; 1 is a bitmap, 2 a resource, 3 byte data, 4 a content URI, 5 a circular-cropped
     * bitmap, and 6 a URI resolved on API 30 and later. Any other value throws
     * IllegalArgumentException. Tint list and tint mode are applied after the switch, so kind -1,
     * which returns early, gets neither.
     */
    public static Icon toPlatformIcon(IconCompat iconCompat) {
        Icon icon;
        int i = iconCompat.a;
        if (i == -1) {
            return (Icon) iconCompat.b;
        }
        if (i == 1) {
            icon = Icon.createWithBitmap((Bitmap) iconCompat.b);
        } else if (i == 2) {
            String resPackage;
            if (i == -1 && Build.VERSION.SDK_INT >= 23) {
                Object obj = iconCompat.b;
                if (Build.VERSION.SDK_INT >= 28) {
                    resPackage = ResourcePackageResolver.resolve(obj);
                } else {
                    resPackage = null;
                    try {
                        resPackage = (String) obj.getClass().getMethod("getResPackage", new Class[0]).invoke(obj, new Object[0]);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException unused) {
                        // the package stays null when the lookup fails
                    }
                }
            } else if (i == 2) {
                // The package comes from j when it is non-empty. Otherwise it is the text of b
                // before the first colon, so "pkg:drawable/icon" gives "pkg", and a string without
                // a colon is used whole.
                String str = iconCompat.j;
                if (str == null || TextUtils.isEmpty(str)) {
                    resPackage = ((String) iconCompat.b).split(":", -1)[0];
                } else {
                    resPackage = iconCompat.j;
                }
            } else {
                throw new IllegalStateException("called getResPackage() on " + iconCompat);
            }
            // iconCompat.e is passed as the resource id argument.
            icon = Icon.createWithResource(resPackage, iconCompat.e);
        } else if (i == 3) {
            // e and f are passed as the offset and length into the byte array.
            icon = Icon.createWithData((byte[]) iconCompat.b, iconCompat.e, iconCompat.f);
        } else if (i == 4) {
            icon = Icon.createWithContentUri((String) iconCompat.b);
        } else if (i == 5) {
            // From API 26 the factory builds the icon; older versions draw the circular crop by
            // hand below.
            if (Build.VERSION.SDK_INT >= 26) {
                icon = BitmapIconFactory.create((Bitmap) iconCompat.b);
            } else {
                Bitmap bitmap3 = (Bitmap) iconCompat.b;
                // The crop side is two thirds of the shorter edge, truncated: a 300x200 bitmap
                // gives 200*0.6666667 = 133.33, so min = 133.
                int min = (int) (Math.min(bitmap3.getWidth(), bitmap3.getHeight()) * 0.6666667f);
                Bitmap createBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                // Flag value 3 combines anti-aliasing and bitmap filtering, which smooths the
                // circle's edge.
                Paint paint = new Paint(3);
                float f9 = min * 0.5f;
                // The circle is centred at half the side, with a radius of 0.9166667 times that
                // half. For min = 133 the centre is 66.5 and the radius is about 60.96, leaving a
                // margin inside the square.
                float f10 = 0.9166667f * f9;
                paint.setColor(-16777216);
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                BitmapShader bitmapShader = new BitmapShader(bitmap3, tileMode, tileMode);
                Matrix matrix = new Matrix();
                // Shifts the source so its centre meets the crop's centre: for 300x200 and min 133
                // the translation is (-83.5, -33.5).
                matrix.setTranslate((-(bitmap3.getWidth() - min)) / 2.0f, (-(bitmap3.getHeight() - min)) / 2.0f);
                bitmapShader.setLocalMatrix(matrix);
                paint.setShader(bitmapShader);
                canvas.drawCircle(f9, f9, f10, paint);
                canvas.setBitmap(null);
                icon = Icon.createWithBitmap(createBitmap);
            }
        } else if (i != 6) {
            throw new IllegalArgumentException("Unknown type");
        } else {
            // Below API 30 the URI cannot be resolved without a Context, so the call throws and
            // puts the URI in the message.
            if (Build.VERSION.SDK_INT < 30) {
                throw new IllegalArgumentException("Context is required to resolve the file uri of the icon: " + iconCompat.c());
            }
            icon = IconUriResolver.resolve(iconCompat.c());
        }
        ColorStateList colorStateList = iconCompat.g;
        if (colorStateList != null) {
            icon.setTintList(colorStateList);
        }
        PorterDuff.Mode mode = iconCompat.h;
        if (mode != IconCompat.k) {
            icon.setTintMode(mode);
        }
        return icon;
    }

    /**
     * Copies layout attributes of layer index i from the first drawable to the same index of the
     * second: gravity, width, height and the six insets. The layer's drawable itself is not
     * copied.
     */
    public static void copyLayerAttributes(LayerDrawable layerDrawable, LayerDrawable layerDrawable2, int i) {
        layerDrawable2.setLayerGravity(i, layerDrawable.getLayerGravity(i));
        layerDrawable2.setLayerWidth(i, layerDrawable.getLayerWidth(i));
        layerDrawable2.setLayerHeight(i, layerDrawable.getLayerHeight(i));
        layerDrawable2.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
        layerDrawable2.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
        layerDrawable2.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
        layerDrawable2.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
        layerDrawable2.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
        layerDrawable2.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
    }

    /**
     * Wraps whichever of cipher, signature or mac is set on the platform crypto object, checked in
     * that order, so only the first non-null one is kept. A null object, or one holding none of
     * the three, gives null.
     */
    public static CryptoObjectWrapper toCryptoObjectWrapper(Object obj) {
        android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject = (android.hardware.fingerprint.FingerprintManager.CryptoObject) obj;
        if (cryptoObject != null) {
            if (cryptoObject.getCipher() != null) {
                return new CryptoObjectWrapper(cryptoObject.getCipher());
            }
            if (cryptoObject.getSignature() != null) {
                return new CryptoObjectWrapper(cryptoObject.getSignature());
            }
            if (cryptoObject.getMac() != null) {
                return new CryptoObjectWrapper(cryptoObject.getMac());
            }
        }
        return null;
    }

    /**
     * Reverses toCryptoObjectWrapper in the same cipher, signature, mac order. A null wrapper, or
     * one holding none of the three, yields null.
     */
    public static android.hardware.fingerprint.FingerprintManager.CryptoObject toPlatformCryptoObject(CryptoObjectWrapper cryptoObjectWrapper) {
        if (cryptoObjectWrapper != null) {
            Cipher cipher = (Cipher) cryptoObjectWrapper.cipher;
            if (cipher != null) {
                return new android.hardware.fingerprint.FingerprintManager.CryptoObject(cipher);
            }
            Signature signature = (Signature) cryptoObjectWrapper.signature;
            if (signature != null) {
                return new android.hardware.fingerprint.FingerprintManager.CryptoObject(signature);
            }
            Mac mac = (Mac) cryptoObjectWrapper.mac;
            if (mac != null) {
                return new android.hardware.fingerprint.FingerprintManager.CryptoObject(mac);
            }
        }
        return null;
    }

    /**
     * Casts the untyped manager and crypto object, then starts authentication with flags 0 and a
     * null handler, reporting through the given callback.
     */
    public static void authenticateFingerprint(Object obj, Object obj2, CancellationSignal cancellationSignal, AuthenticationCallback authenticationCallback) {
        ((android.hardware.fingerprint.FingerprintManager) obj).authenticate((android.hardware.fingerprint.FingerprintManager.CryptoObject) obj2, cancellationSignal, 0, authenticationCallback, null);
    }

    public static void closeImageWriter(ImageWriter imageWriter) {
        imageWriter.close();
    }

    public static Notification.Action.Builder createNotificationActionBuilder(Icon icon, CharSequence charSequence, PendingIntent pendingIntent) {
        return new Notification.Action.Builder(icon, charSequence, pendingIntent);
    }

    /**
     * Hands out an image to fill and later return through queueInputImage on the same writer.
     */
    public static Image dequeueInputImage(ImageWriter imageWriter) {
        return imageWriter.dequeueInputImage();
    }

    public static int getBreakStrategy(TextLayoutParams textLayoutParams) {
        return textLayoutParams.getBreakStrategy();
    }

    public static Drawable getButtonDrawable(CompoundButton compoundButton) {
        return compoundButton.getButtonDrawable();
    }

    public static int getColorCompat(Context context, int i) {
        return context.getColor(i);
    }

    public static android.hardware.fingerprint.FingerprintManager.CryptoObject getCryptoObject2(Object obj) {
        return ((android.hardware.fingerprint.FingerprintManager.AuthenticationResult) obj).getCryptoObject();
    }

    /**
     * On API 23 it returns the manager without a feature check. On API 24 and later it also
     * requires the fingerprint system feature and returns null without it. Earlier versions return
     * null.
     */
    public static android.hardware.fingerprint.FingerprintManager getFingerprintManager(Context context) {
        if (Build.VERSION.SDK_INT == 23) {
            return context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        }
        if (Build.VERSION.SDK_INT <= 23 || !context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            return null;
        }
        return (android.hardware.fingerprint.FingerprintManager) context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
    }

    public static int getHyphenationFrequency(TextLayoutParams textLayoutParams) {
        return textLayoutParams.getHyphenationFrequency();
    }

    public static int getLayoutDirection(Drawable drawable) {
        return drawable.getLayoutDirection();
    }

    /**
     * The manager is returned as Object, so callers cast it to AppOpsManager before passing it to
     * noteProxyOpNoThrow.
     */
    public static Object getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static boolean hasEnrolledFingerprints2(Object obj) {
        return ((android.hardware.fingerprint.FingerprintManager) obj).hasEnrolledFingerprints();
    }

    public static boolean hasGlyph(TextPaint textPaint, String str) {
        return textPaint.hasGlyph(str);
    }

    public static boolean isHardwareDetected2(Object obj) {
        return ((android.hardware.fingerprint.FingerprintManager) obj).isHardwareDetected();
    }

    /**
     * The argument order differs from the platform call: i is passed after the surface, as the
     * maximum image count.
     */
    public static ImageWriter newImageWriter(int i, Surface surface) {
        return ImageWriter.newInstance(surface, i);
    }

    /**
     * Returns the app-op mode as an int instead of throwing when the operation is denied.
     */
    public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String str, String str2) {
        return appOpsManager.noteProxyOpNoThrow(str, str2);
    }

    public static String permissionToOp(String str) {
        return AppOpsManager.permissionToOp(str);
    }

    public static void queueInputImage(ImageWriter imageWriter, Image image) {
        imageWriter.queueInputImage(image);
    }

    /**
     * The result comes back to the activity under request code i.
     */
    public static void requestPermissions(Activity activity, String[] strArr, int i) {
        activity.requestPermissions(strArr, i);
    }

    public static void setBreakStrategy(TextLayoutParams textLayoutParams, int i) {
        textLayoutParams.setBreakStrategy(i);
    }

    public static void setCompoundDrawableTintList(TextView textView, ColorStateList colorStateList) {
        textView.setCompoundDrawableTintList(colorStateList);
    }

    public static void setCompoundDrawableTintMode(TextView textView, PorterDuff.Mode mode) {
        textView.setCompoundDrawableTintMode(mode);
    }

    public static void setHyphenationFrequency(TextLayoutParams textLayoutParams, int i) {
        textLayoutParams.setHyphenationFrequency(i);
    }

    /**
     * The cast selects the Icon overload of setLargeIcon, which a bare null would leave ambiguous
     * with the Bitmap overload.
     */
    public static void clearLargeIcon(Notification.Builder builder) {
        builder.setLargeIcon((Icon) null);
    }

    public static boolean setLayoutDirection(Drawable drawable, int i) {
        return drawable.setLayoutDirection(i);
    }
}
