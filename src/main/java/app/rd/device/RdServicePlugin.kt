package app.rd.device

import app.device.DeviceBroadcastReceiver

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.taldelio.app.rd.rd_service.RdApp
import rdservice.isAppInstalled
import rdservice.parseDeviceInfo
import rdservice.parsePidData

import java.lang.ref.WeakReference

/**
 * The capture and info calls share pendingResult and selectedApp, so only one request can be
 * outstanding. A second call before the first returns replaces both.
 */
class RdServicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, EventChannel.StreamHandler {

    private lateinit var channel: MethodChannel
    private var appContext: Context? = null
    private var usbEventChannel: EventChannel? = null
    var eventSink: EventChannel.EventSink? = null


    /**
     * Forwards each attach or detach payload to Dart. Events are dropped while eventSink is null,
     * before onListen or after onCancel.
     */
    private val usbReceiver = DeviceBroadcastReceiver(4, this)

    /**
     * Holds the Dart result awaiting onActivityResult. It is nulled once answered so it is never
     * answered twice.
     */
    private var pendingResult: MethodChannel.Result? = null

    private var selectedApp: RdApp? = null

    //A reference to activity
    private var activityRef =  WeakReference<Activity?>(null)

    /**
     * Builds one device entry for the "device" call. serialNumber is present only when it could be
     * read.
     */
    fun deviceToMap(device: UsbDevice): HashMap<String, Any?> {
        val map = hashMapOf<String, Any?>(
            "deviceName" to device.deviceName,
            "vid" to device.vendorId,
            "pid" to device.productId,
            "manufacturerName" to device.manufacturerName,
            "productName" to device.productName,
            "interfaceCount" to device.interfaceCount
        )
        // On failure the key is absent rather than mapped to null, so readers must check for it.
        try {
            map["serialNumber"] = device.serialNumber
        } catch (e: SecurityException) {
            //Reading the serial number may need permission; leave it out
            e.toString()
        }
        map["deviceId"] = device.deviceId
        return map
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
       eventSink = null
    }



    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        appContext = context
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        //event channel
        usbEventChannel = EventChannel(messenger, "rd_service/usb_events")
        usbEventChannel!!.setStreamHandler(this)


        //Register the usb receiver
        val filter = IntentFilter().apply {
            // usbReceiver sees only attach and detach broadcasts.
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        }

        //Register the action
        context.registerReceiver(usbReceiver, filter)


        //method channel
        channel = MethodChannel(messenger, "rd_service")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // The receiver must be unregistered through the same context it was registered with,
        // before appContext is cleared.
        appContext?.unregisterReceiver(usbReceiver)
        usbEventChannel!!.setStreamHandler(null)
        appContext = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }

            "capture" -> {
                // Answered in onActivityResult under request code 102.
                pendingResult = result

                val app : String? = call.argument("app")
                val captureOptions : String? = call.argument("options")

                // valueOf needs the exact constant name, hence uppercase(). A name with no
                // matching constant throws IllegalArgumentException.
                app?.let { app ->
                    //Check if app is valid
                    selectedApp = RdApp.valueOf(app.uppercase())


                    //Check if the app is installed and if it is available...
                    val appMap = RdServiceApps.devicePackages()

                    // Throws if the map from RdServiceApps.devicePackages has no entry for the chosen constant.
                    val packageId = appMap[selectedApp]!!

                   // Nothing is launched while no activity is attached.
                   activityRef.get()?.let {
                       val isAppAvailable = it.packageManager.isAppInstalled(packageId)


                       if(isAppAvailable) {
                           //Get the intent to capture
                           val intent = RdServiceApps.captureIntent(selectedApp)

                           //Configure intent with the important things
                           intent.putExtra("PID_OPTIONS", captureOptions)
                           // Set after RdServiceApps.captureIntent so the capture action replaces any action that intent
                           // already had.
                           intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"

                           // 102 must match the capture branch in onActivityResult.
                           activityRef.get()?.startActivityForResult(intent, 102)
                       } else {
                           pendingResult?.error("RD_NOT_FOUND", "Selected RD Service not found!", null)
                           pendingResult = null
                       }
                   }
                }
            }

            "info" -> {
                // Answered in onActivityResult under request code 202.
                pendingResult = result

                val app : String? = call.argument("app")
                val captureOptions : String? = call.argument("options")

                app?.let { app ->
                    //Check if app is valid
                    selectedApp = RdApp.valueOf(app.uppercase())


                    //Check if the app is installed and if it is available...
                    val appMap = RdServiceApps.devicePackages()

                    val packageId = appMap[selectedApp]!!

                    activityRef.get()?.let {

                        val isAppAvailable = it.packageManager.isAppInstalled(packageId)


                        if(isAppAvailable) {
                            //Get the intent for the info request
                            val intent = when (selectedApp) {
                                //Morpho's RD Service needs to be handled differently
                                RdApp.MORPHO -> {
                                    // For MORPHO the intent is built here with a fixed package
                                    // instead of coming from RdServiceApps.captureIntent.
                                    Intent("in.gov.uidai.rdservice.fp.INFO").also {
                                        it.setPackage("com.scl.rdservice")
                                    }
                                }
                                else -> RdServiceApps.captureIntent(selectedApp)
                            }

                            //Configure intent with the important things
                            captureOptions?.let {
                                // Unlike capture, PID_OPTIONS is added only when options were
                                // given.
                                intent.putExtra("PID_OPTIONS", captureOptions)
                            }

                            // Forces the info action on both branches, including an intent from
                            // RdServiceApps.captureIntent.
                            intent.action = "in.gov.uidai.rdservice.fp.INFO"

                            // 202 must match the info branch in onActivityResult.
                            activityRef.get()?.startActivityForResult(intent, 202)

                        } else {
                            pendingResult?.error("RD_NOT_FOUND", "Selected RD Service not found!", null)
                            pendingResult = null
                        }
                    }
                }
            }

            "device" -> {
                //Simply give us the usb devices as
                //Map
                // answered at once: a capture or info call still pending keeps its result


                val usbManager = activityRef.get()?.getSystemService(Context.USB_SERVICE)  as UsbManager

                val devices = usbManager.deviceList

                // One map per device, in the iteration order of deviceList. A null device yields a
                // null entry.
                val devicesData = devices.map { (_, device) ->
                    device?.let { deviceToMap(it) }
                }.toList()

                //Return with result
                result.success(devicesData)
            }

            "list" -> {
                //Get all the rd service App
                //available on device

                //Get a reference to application context
                val rdApps = activityRef.get()?.applicationContext?.let { ctx ->
                    val rdApps = RdServiceApps.devicePackages()

                    // Keeps only the entries for which isAppInstalled returns true.
                    rdApps.filterValues { packageName ->
                        ctx.packageManager.isAppInstalled(packageName)
                    }
                }


                //Now send the list to flutter
                rdApps?.let {
                    // Each name, once uppercased, matches its constant again in valueOf, e.g.
                    // "mantraL1" becomes MANTRAL1. Because the when is exhaustive, a new RdApp
                    // constant will not compile until it is given a name here.
                    val apps = it.keys.map { k ->
                        when(k) {
                            RdApp.MANTRA -> "mantra"
                            RdApp.MORPHO -> "morpho"
                            RdApp.STARTEK -> "startek"
                            RdApp.TATVIK -> "tatvik"
                            RdApp.SECUGEN -> "secugen"
                            RdApp.EVOLUTE -> "evolute"
                            RdApp.ARATEK -> "aratek"
                            RdApp.MANTRAL1 -> "mantraL1"
                            RdApp.STARTEKL1 -> "startekL1"
                        }
                    }.toList()

                    //Return the list
                    result.success(apps)
                } ?: run {
                    //return empty array
                    result.success(intArrayOf())
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        //There is an attached activity
        val activity = binding.activity

        //Set the attached activity ref
        activityRef = WeakReference(activity)

        // Receives the results of activities started with request codes 102 and 202.
        binding.addActivityResultListener(this)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        //Called when the activity is recreated after a configuration change

        //Attach listener
        val activity = binding.activity

        //Set the attached activity ref
        activityRef = WeakReference(activity)

        // The recreated activity needs its own reference and listener registration.
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        TODO("Not yet implemented")
    }

    override fun onDetachedFromActivity() {
        //Drop the activity reference
        activityRef = WeakReference(null)
    }

    /**
     * Returning false lets other listeners also see these request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        when (requestCode){
            102 -> if (resultCode == RESULT_OK) {
                try {
                    // selectedApp was set by the call that launched this activity.
                    val captureRes = when(selectedApp!!) {
                        RdApp.MANTRA, RdApp.MANTRAL1  -> {
                            parsePidData(data!!)
                        }
                        else -> {
                            parsePidData(data!!)
                        }
                    }

                    //Convert the capture to a map
                    val res = captureRes?.let {
                        // A null capture result reaches Dart as null rather than as a map.
                        hashMapOf("pidData" to captureRes.pidData, "code" to captureRes.code, "message" to captureRes.message)
                    }

                    //Return to the flutter home
                    pendingResult?.success(res)

                    //Clear the pending result
                    pendingResult = null

                } catch (e: Exception) {
                    //Return with error
                    pendingResult?.error("111", "Error Occurred", null)

                    //Clear the pending result
                    pendingResult = null

                }
            } else {
                // cancelled: the pending call is answered with no capture
                pendingResult?.success(null)
                pendingResult = null
            }

            202 -> if (resultCode == RESULT_OK) {
                val infoRes = when(selectedApp!!) {
                    RdApp.MANTRA, RdApp.MANTRAL1 -> {
                        parseDeviceInfo(data!!)
                    }
                    else -> {
                        parseDeviceInfo(data!!)
                    }
                }

                //Convert the info to a map
                val res = infoRes?.let {
                    // The Dart key is srNo while the field is srno.
                    hashMapOf("status" to it.status,
                        "rdsVer" to it.rdsVer,
                        "rdsId" to it.rdsId,
                        "srNo" to it.srno,
                        "code" to it.code)
                }

                //Return to the flutter home
                pendingResult?.success(res)

                //Clear the pending result
                pendingResult = null
            } else {
                pendingResult?.success(null)
                pendingResult = null
            }


        }
        return false
    }


}
