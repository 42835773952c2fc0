// Stand-in for the vendors' RD service apps (other programs on the device): answers the INFO and CAPTURE intents
// from their PID_OPTIONS, with device info from SETTINGS; install() registers it under vendor packages with
// Robolectric's package manager, answer() plays the system's round trip, plugIn() attaches a stand-in USB scanner.
package rdvendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Base64;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class RdVendorActivity extends Activity {
    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static final Map<String, String> SETTINGS = new HashMap<>(Map.of(
            "status", "READY", "rdsVer", "1.0.6", "mi", "FP100", "srno", "2215417"));
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getPackage() != null ? getIntent().getPackage() : "rd.vendor";
        String dpId = pkg.split("\\.")[Math.min(1, pkg.split("\\.").length - 1)].toUpperCase(Locale.ROOT);
        String srno = SETTINGS.get("srno");
        String deviceInfo = "<DeviceInfo" + attr("dpId", dpId) + attr("rdsId", dpId + ".AND.001")
                + attr("rdsVer", SETTINGS.get("rdsVer")) + attr("dc", java.util.UUID.nameUUIDFromBytes(srno.getBytes()).toString())
                + attr("mi", SETTINGS.get("mi")) + attr("mc", b64(sha256(dpId + srno)))
                + "><additional_info><Param name=\"srno\"" + attr("value", srno) + "/></additional_info></DeviceInfo>";
        Intent answer = new Intent();
        if (INFO.equals(getIntent().getAction())) {
            answer.putExtra("RD_SERVICE_INFO", "<RDService" + attr("status", SETTINGS.get("status"))
                    + attr("info", dpId + " RD service") + "><Interface id=\"CAPTURE\" path=\"" + CAPTURE
                    + "\"/><Interface id=\"DEVICEINFO\" path=\"" + INFO + "\"/></RDService>");
            answer.putExtra("DEVICE_INFO", deviceInfo);
        } else {
            answer.putExtra("PID_DATA", capture(getIntent().getStringExtra("PID_OPTIONS"), deviceInfo));
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private static String capture(String pidOptions, String deviceInfo) {
        Element opts;
        try {
            opts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(pidOptions))).getElementsByTagName("Opts").item(0);
        } catch (Exception e) {
            opts = null;
        }
        if (opts == null) return error("730", "Invalid PidOptions", deviceInfo);
        if (!"READY".equals(SETTINGS.get("status"))) return error("700", "Device not ready", deviceInfo);
        int fCount;
        try {
            fCount = Integer.parseInt(opts.getAttribute("fCount"));
        } catch (NumberFormatException e) {
            fCount = 0;
        }
        if (fCount < 1 || fCount > 10) return error("710", "Invalid fCount", deviceInfo);
        String format = opts.getAttribute("format");
        if (!format.equals("0") && !format.equals("1")) return error("720", "Invalid format", deviceInfo);
        String env = opts.getAttribute("env").isEmpty() ? "P" : opts.getAttribute("env");
        if (!Arrays.asList("P", "PP", "S").contains(env)) return error("740", "Invalid env", deviceInfo);
        StringBuilder bios = new StringBuilder();
        StringBuilder nmPoints = new StringBuilder();
        StringBuilder qScores = new StringBuilder();
        for (int i = 0; i < fCount; i++) {
            byte[] minutiae = new byte[256];
            RANDOM.nextBytes(minutiae);
            bios.append("<Bio type=\"FMR\"").append(attr("posh", opts.getAttribute("posh"))).append(">")
                    .append(b64(minutiae)).append("</Bio>");
            nmPoints.append(i > 0 ? "," : "").append(30 + RANDOM.nextInt(16));
            qScores.append(i > 0 ? "," : "").append(60 + RANDOM.nextInt(31));
        }
        String pid = "<Pid" + attr("ts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()))
                + attr("ver", opts.getAttribute("pidVer")) + attr("wadh", opts.getAttribute("wadh")) + attr("env", env)
                + "><Bios>" + bios + "</Bios></Pid>";
        byte[] skey = new byte[32];
        RANDOM.nextBytes(skey);
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\"" + attr("fCount", String.valueOf(fCount))
                + attr("fType", opts.getAttribute("fType")) + attr("nmPoints", nmPoints.toString())
                + attr("qScore", qScores.toString()) + "/>" + deviceInfo
                + "<Skey" + attr("ci", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())) + ">" + b64(skey)
                + "</Skey><Hmac>" + b64(sha256(pid)) + "</Hmac><Data" + attr("type", format.equals("0") ? "X" : "P") + ">"
                + b64(pid.getBytes(StandardCharsets.UTF_8)) + "</Data></PidData>";
    }

    private static String error(String code, String info, String deviceInfo) {
        return "<PidData><Resp" + attr("errCode", code) + attr("errInfo", info) + " fCount=\"0\"/>" + deviceInfo + "</PidData>";
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the stand-in as the RD service app of each package, answering INFO and CAPTURE. */
    public static void install(Context context, String... packages) throws PackageManager.NameNotFoundException {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
            ComponentName component = new ComponentName(pkg, RdVendorActivity.class.getName());
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(INFO);
            filter.addAction(CAPTURE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** The system's part: runs the stand-in on the caller's last request and hands its answer back. */
    public static void answer(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity vendor = Robolectric.buildActivity(RdVendorActivity.class, new Intent(request.intent)).create().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(vendor).getResultCode(), shadowOf(vendor).getResultIntent());
    }

    /** Attaches a stand-in USB fingerprint scanner and broadcasts its attach event. */
    public static UsbDevice plugIn(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2c0f, 0x1005, 0, 0, 0, "RD vendor",
                SETTINGS.get("mi"), "1.0", new UsbConfiguration[0], SETTINGS.get("srno"), false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SETTINGS.get("srno");
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }
}
