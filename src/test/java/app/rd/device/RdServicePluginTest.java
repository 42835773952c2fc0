package app.rd.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;
import com.taldelio.app.taldelio.MainActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import rdvendor.RdVendorActivity;

@RunWith(RobolectricTestRunner.class)
public class RdServicePluginTest {
    static final String OPTIONS = "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\"><Opts fCount=\"%s\" fType=\"2\" format=\"0\""
            + " pidVer=\"2.0\" timeout=\"10000\" wadh=\"E0jz/P8=\" posh=\"UNKNOWN\" env=\"PP\"/></PidOptions>";
    MainActivity activity;
    BinaryMessenger dart;

    /** Records what the Dart side gets back. */
    static class Answer implements MethodChannel.Result, EventChannel.EventSink {
        final List<Object> got = new ArrayList<>();

        public void success(Object result) { got.add(result); }
        public void error(String code, String message, Object details) { got.add("error " + code + ": " + message); }
        public void notImplemented() { got.add("notImplemented"); }
        public void endOfStream() { got.add("end"); }
    }

    @Before
    public void setUp() throws Exception {
        RdVendorActivity.install(org.robolectric.RuntimeEnvironment.getApplication(),
                "com.mantra.rdservice", "com.scl.rdservice");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    Answer call(String method, String... args) {
        Answer answer = new Answer();
        Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < args.length; i += 2) map.put(args[i], args[i + 1]);
        dart.invokeMethod("rd_service", method, map, answer);
        return answer;
    }

    @Test
    public void listNamesTheInstalledRdApps() {
        assertEquals(Arrays.asList(Arrays.asList("mantra", "morpho")), call("list").got);
    }

    @Test
    public void infoAnswersWithTheVendorDeviceInfo() {
        // The stand-in names its device after the answering package: com.mantra.rdservice, com.scl.rdservice.
        for (String[] app : new String[][] {{"mantra", "MANTRA"}, {"morpho", "SCL"}}) {
            Answer answer = call("info", "app", app[0]);
            RdVendorActivity.answer(activity);
            Map<?, ?> info = (Map<?, ?>) answer.got.get(0);
            assertEquals("READY", info.get("status"));
            assertEquals("0", info.get("code"));
            assertEquals(app[1] + ".AND.001", info.get("rdsId"));
            assertEquals("2215417", info.get("srNo"));
        }
    }

    @Test
    public void captureAnswersWithPidDataFromTheOptions() {
        for (String app : new String[] {"mantra", "morpho"}) {
            Answer answer = call("capture", "app", app, "options", String.format(OPTIONS, 2));
            assertEquals(1, call("list").got.size()); // answered at once, the capture still pending
            RdVendorActivity.answer(activity);
            Map<?, ?> capture = (Map<?, ?>) answer.got.get(0);
            assertEquals("0", capture.get("code"));
            assertEquals("Capture Success", capture.get("message"));
            String pid = (String) capture.get("pidData");
            assertTrue(pid, pid.contains("fCount=\"2\"") && pid.contains("<Data type=\"X\">"));
            String block = new String(Base64.decode(pid.replaceAll("(?s).*<Data[^>]*>(.*)</Data>.*", "$1"), 0));
            assertTrue(block, block.contains("wadh=\"E0jz/P8=\"") && block.contains("env=\"PP\""));
        }
    }

    @Test
    public void deviceListsAttachedUsbDevicesAndAttachReachesTheEventStream() {
        Answer events = new Answer();
        dart.listen("rd_service/usb_events", null, events);
        RdVendorActivity.plugIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> event = (Map<?, ?>) events.got.get(0);
        assertEquals(UsbManager.ACTION_USB_DEVICE_ATTACHED, event.get("event"));
        assertEquals(0x2c0f, event.get("vid"));
        assertEquals("2215417", event.get("serialNumber"));
        List<?> devices = (List<?>) call("device").got.get(0);
        assertEquals("/dev/bus/usb/001/002", ((Map<?, ?>) devices.get(0)).get("deviceName"));
    }

    @Test
    public void errorPaths() {
        assertTrue(call("capture", "app", "nokia").got.get(0).toString().startsWith("error error"));
        assertEquals(Arrays.asList("error RD_NOT_FOUND: Selected RD Service not found!"),
                call("capture", "app", "startek", "options", String.format(OPTIONS, 1)).got);
        Answer cancelled = call("capture", "app", "mantra", "options", String.format(OPTIONS, 1));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList((Object) null), cancelled.got);
        Answer refused = call("capture", "app", "mantra", "options", String.format(OPTIONS, 11));
        RdVendorActivity.answer(activity);
        Map<?, ?> capture = (Map<?, ?>) refused.got.get(0);
        assertEquals("710", capture.get("code"));
        assertEquals("Invalid fCount", capture.get("message"));
    }
}
