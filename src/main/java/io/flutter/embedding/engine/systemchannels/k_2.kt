/*
 * One class acts as many unrelated adapters, each built around the single object kept in b.
 * Callers pick a role by the constructor they use and the methods they call: a Flutter
 * method-channel handler, a biometric prompt launcher, a barcode reader over R6, bounds callbacks
 * over a ListLayoutManager, a camera Config wrapper, a log-event factory, or an identity request
 * sender. Each method casts b to the type its role needs, so calling a method from another role
 * fails with a ClassCastException. Only the constructors, onMethodCall and toString read a. Both
 * fields are set once at construction, so an instance keeps one role for its lifetime.
 */
package io.flutter.embedding.engine.systemchannels

import android.graphics.Point
import android.graphics.Rect
import android.hardware.SensorManager
import android.os.Build
import android.view.View
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.N_2
import androidx.camera.core.impl.c_2
import androidx.camera.core.impl.u_2
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.window.layout.adapter.sidecar.d_2
import barcode.AddressEntry
import barcode.DateEntry
import barcode.EmailEntry
import barcode.LicenseEntry
import barcode.MessageEntry
import barcode.PhoneEntry
import biometric.AuthFragment
import biometric.DelayedPromptTask
import biometric.PromptOptions
import biometric.PromptViewModel
import channel.CallHandler
import channel.MethodInvocation
import channel.MethodResult
import channel.ResultHandle
import com.google.android.gms.internal.mlkit_vision_barcode.P6
import com.google.android.gms.internal.mlkit_vision_barcode.R6
import com.google.android.gms.internal.mlkit_vision_barcode.k5
import com.google.android.gms.internal.mlkit_vision_barcode.zzpi
import com.google.android.gms.internal.mlkit_vision_barcode.zzpj
import com.google.crypto.tink.internal.s_2
import config.ConfigDefaults
import config.OptionCallback
import credentials.TokenRepository
import device.ModuleChecker
import app.misc.TaggedWrapper
import elements.Element
import entries.CodedEntry
import eventlog.OptionsHolder
import events.LogEvent
import identity.IdentityApi
import identity.IdentityClient
import identity.IdentityService
import identity.ParcelUtils
import identity.ResultStub
import io.flutter.plugin.editing.g
import io.flutter.plugins.localauth.b_2
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import kotlin.math.max
import kotlin.math.min
import app.location.CryptoObjectWrapper
import logs.LogEventFactory
import model.BarcodeRecord
import model.ValueHolder
import quirks.DeviceQuirk
import quirks.QuirkRegistry
import recycler.BoundsCallback
import recycler.ItemLayoutParams
import recycler.ListLayoutManager
import remote.ClientCall
import spellcheck.SpellCheckBinding
import support.TypedHolder
import tasks.CompletionSource
import values.ValuePair

// Wraps a single object; the type code in [a] selects which role this instance plays.
class k_2 : CallHandler, P6, ClientCall, ValueHolder, LogEventFactory, BoundsCallback, TypedHolder, N_2 {
    /**
     * Role code, set once by every constructor. onMethodCall treats 0 as the spell-check handler
     * and any other value as the hinge-sensor handler, and toString prints the map only for 5.
     */
    @JvmField
    val a: Int

    /**
     * The wrapped object for the role; its runtime type must match the cast done by whichever
     * method is called.
     */
    @JvmField
    val b: Any?

    constructor(type: Int) {
        this.a = type
        // Type 6 gets an empty Vector for d0 and f0, type 10 the registered DeviceQuirk, and any
        // other type an empty ConcurrentHashMap.
        if (type == 6) {
            b = Vector<Any?>()
        } else if (type == 10) {
            // If the lookup yields null, the non-null cast throws here.
            b = QuirkRegistry.quirks.get(DeviceQuirk::class.java) as DeviceQuirk
        } else {
            b = ConcurrentHashMap<Any, Any>()
        }
    }

    /**
     * General constructor: b is stored as given, so the caller must pass an object matching the
     * methods it will later call.
     */
    constructor(type: Int, delegate: Any?) {
        this.a = type
        this.b = delegate
    }

    /**
     * Biometric role: a becomes 7 and b becomes the activity's FragmentManager, which e0 uses to
     * find or add the prompt fragment.
     */
    constructor(activity: FragmentActivity?,
                executor: Executor?,
                listener: b_2?) {
        this.a = 7
        // Both checks run before the activity is used, so a null activity or executor fails at
        // once with IllegalArgumentException; a null listener is accepted.
        if (activity == null) {
            throw IllegalArgumentException("FragmentActivity must not be null.")
        }
        if (executor == null) {
            throw IllegalArgumentException("Executor must not be null.")
        }
        val fragmentManager = activity.supportFragmentManager
        // The executor and listener are stored on the PromptViewModel obtained for the activity,
        // not on this object; only the FragmentManager is kept in b.
        val viewModel = CryptoObjectWrapper(activity).get(PromptViewModel::class.java) as PromptViewModel
        this.b = fragmentManager
        viewModel.executor = executor
        viewModel.callback = listener
    }

    /**
     * Identity role: a becomes 9 and b holds the request that sendResult writes into the outgoing
     * parcel; the api argument is not stored.
     */
    constructor(api: IdentityApi?,
                request: com.google.android.gms.auth.api.identity.i_2?) {
        this.a = 9
        this.b = request
    }

    /**
     * Shows the biometric prompt. It finds or creates the tagged AuthFragment, copies the options
     * into its view model, then either starts credential confirmation or shows the prompt,
     * immediately or after a delay. Null options throw before anything else runs.
     */
    fun e0(promptOptions: PromptOptions?) {
        if (promptOptions == null) {
            throw IllegalArgumentException("PromptInfo cannot be null.")
        }
        // Nothing happens when there is no manager or manager.O() is true, so a call in that state
        // is dropped without any callback.
        val manager = b as FragmentManager?
        if (manager != null && !manager.O()) {
            // The fixed tag lets repeated calls reuse the fragment already added rather than
            // adding a second one.
            var fragment = manager.D(
                "androidx.biometric.BiometricFragment") as AuthFragment?
            if (fragment == null) {
                fragment = AuthFragment()
                // A new fragment is added in a transaction, then A(true) and E() are called on the
                // manager before the fragment's host activity is read below.
                val transaction = androidx.fragment.app.a_2(manager)
                transaction.e(0, fragment, "androidx.biometric.BiometricFragment")
                transaction.d(true)
                manager.A(true)
                manager.E()
            }

            // With no host activity, no options are applied and no prompt is shown.
            val hostActivity = fragment.j()
            if (hostActivity != null) {
                val viewModel = fragment.viewModel
                viewModel.promptOptions = promptOptions
                var authenticators = promptOptions.authenticators
                // A mask of 0 is replaced with 0xFF, so 0 never reaches the check below.
                if (authenticators == 0) {
                    authenticators = 0xFF
                }
                val sdkInt = Build.VERSION.SDK_INT
                // A crypto object is created only when the SDK is at least M and below R and the
                // mask is exactly 15. For example, API 28 with mask 15 creates one, while API 30
                // with mask 15 gets null. Every other case clears the field, so a value from an
                // earlier call does not carry over.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.R && authenticators == 15) {
                    viewModel.cryptoObject = com.google.android.gms.internal.mlkit_vision_common.B_2.a()
                } else {
                    viewModel.cryptoObject = null
                }
                // The negative button text is set from resource 2131820619 only when the fragment
                // uses the credential button, and it is cleared otherwise.
                if (fragment.usesCredentialButton()) {
                    val model = fragment.viewModel
                    val text = fragment.o(2131820619)
                    model.negativeButtonText = text
                } else {
                    val model = fragment.viewModel
                    model.negativeButtonText = null
                }
                // Credential confirmation is chosen only when the fragment uses the credential
                // button and q(255) on the token repository for the host returns non-zero.
                // awaitingResult is set before the confirmation is launched.
                val judgement: Boolean = fragment.usesCredentialButton() && d_2(TokenRepository(
                    hostActivity)).q(255) != 0
                if (judgement) {
                    fragment.viewModel.awaitingResult = true
                    fragment.launchCredentialConfirmation()
                } else {
                    // When delayPrompt is set, showing is posted to the fragment's handler to run
                    // after 600 ms; otherwise showPrompt runs now.
                    if (fragment.viewModel.delayPrompt) {
                        val handler = fragment.handler
                        val task = DelayedPromptTask(fragment)
                        handler.postDelayed(task, 600L)
                    } else {
                        fragment.showPrompt()
                    }
                }
            }
        }
    }

    /**
     * Appends to the Vector created for type 6; on any other role the cast fails.
     */
    fun d0(element: Element?) {
        (b as Vector<Any?>).addElement(element)
    }

    /**
     * Reads by index from the same Vector. An index outside 0 until size throws, and the stored
     * element is cast to Element?.
     */
    fun f0(i: Int): Element? {
        return (b as Vector<*>).elementAt(i) as Element?
    }

    /**
     * Dispatches on a. Role 0 answers spell-check calls using a SpellCheckBinding in b, and every
     * other value answers the hinge-sensor query using a SensorManager in b.
     */
    override fun onMethodCall(call: MethodInvocation, result: ResultHandle) {
        when (a) {
            0 -> {
                val binding = b as SpellCheckBinding
                // With no handler attached, the call gets no reply at all: neither success, error
                // nor notImplemented is sent.
                if (binding.handler != null) {
                    val method = call.method
                    val arguments = call.arguments
                    if (method != "SpellCheck.initiateSpellCheck") {
                        (result as MethodResult).notImplemented()
                    } else {
                        try {
                            // Arguments must be a list whose first two entries are strings. They
                            // are passed in order, with the result handle, for the handler to
                            // complete.
                            val firstArgument = (arguments as ArrayList<*>)[0] as String?
                            val secondArgument = (arguments as ArrayList<*>)[1] as String?
                            (binding.handler as g).a(firstArgument, secondArgument, result as MethodResult)
                        } catch (e: IllegalStateException) {
                            // Only IllegalStateException becomes an "error" reply carrying the
                            // exception message; other exceptions propagate.
                            val message: String? = e.message
                            (result as MethodResult).error("error", message, null)
                        }
                    }
                }
            }
            else -> {
                // Replies true when findHingeAngleSensor returns a sensor and false otherwise; any
                // other method name is reported as not implemented.
                if (call.method == "hasHingeAngleSensor") {
                    val sensor = TaggedWrapper(10,
                        b as SensorManager).findHingeAngleSensor()
                    (result as MethodResult).success(sensor != null)
                } else {
                    (result as MethodResult).notImplemented()
                }
            }
        }
    }

    override fun s(): u_2 {
        return (b as u_2)
    }

    /**
     * Returns null when the barcode has no z value; otherwise its two fields are copied into a
     * ValuePair with the flag false.
     */
    override fun getUrl(): ValuePair? {
        if ((b as R6).z == null) {
            return null
        }
        val url = ((b as R6)).z
        return ValuePair(url.a, url.b, false)
    }

    override fun getViewAt(i: Int): View? {
        return ((b as ListLayoutManager).childAt(i))
    }

    override fun getCount(): Int {
        return ((b as ListLayoutManager).childCount())
    }

    /**
     * Usable extent is the layout width minus end padding; for example, width 1080 with end
     * padding 48 gives 1032.
     */
    override fun getAvailableCount(): Int {
        return ((b as ListLayoutManager).layoutWidth - ((b as ListLayoutManager).paddingEnd()))
    }

    /**
     * Outer left edge is the view's left minus its inset and left margin; for example, left 100,
     * inset 8 and margin 16 give 76.
     */
    override fun computeLeftEdge(view: View): Int {
        var result = view.left
        result -= (view.layoutParams as ItemLayoutParams).insets.left
        result -= (view.layoutParams as ItemLayoutParams).leftMargin
        return result
    }

    /**
     * Mirrors computeLeftEdge outward: right 300, inset 8 and margin 16 give 324.
     */
    override fun computeRightEdge(view: View): Int {
        var result = view.right
        result += (view.layoutParams as ItemLayoutParams).insets.right
        result += (view.layoutParams as ItemLayoutParams).rightMargin
        return result
    }

    /**
     * Barcode role: the getters from here to Z read fields of the R6 in b. The ones that build
     * nested entries return null when the source field is null.
     */
    override fun getFormat(): Int {
        return (b as R6).a
    }

    override fun m(): String? {
        return (b as R6).c
    }

    override fun x(): ByteArray? {
        return (b as R6).J0
    }

    override fun y(): String? {
        return (b as R6).b
    }

    override fun A(): Int {
        return (b as R6)
            .d
    }

    // Smallest rectangle that encloses all corner points.
    override fun w(): Rect? {
        val barcode = b as R6
        val cornerPoints = barcode.q
        if (cornerPoints == null) {
            return null
        } else {
            // The first point sets all four bounds because they start at opposite extremes. For
            // example, points (10,20), (50,5) and (30,40) give Rect(10,5,50,40). An empty array
            // returns Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE).
            var left = Int.MAX_VALUE
            var top = Int.MAX_VALUE
            var right = Int.MIN_VALUE
            var bottom = Int.MIN_VALUE
            for (point in cornerPoints) {
                left = min(left, point.x)
                top = min(top, point.y)
                right = max(right, point.x)
                bottom = max(bottom, point.y)
            }
            return Rect(left, top, right, bottom)
        }
    }

    /**
     * Returns the same corner array that w() reads, or null.
     */
    override fun D(): Array<Point>? {
        return (b as R6).q
    }

    override fun X(): CodedEntry? {
        val source = (b as R6).y
        if (source == null) {
            return null
        } else {
            // CodedEntry takes the source's c, a, b in that order, not the field order.
            val second = source.b
            val code = source.c
            val first = source.a
            return CodedEntry(code, first, second)
        }
    }

    override fun G(): MessageEntry? {
        val source = (b as R6).X
        return if (source == null) null else MessageEntry(source.a, source.b)
    }

    override fun a(): PhoneEntry? {
        val source = (b as R6).w
        // PhoneEntry receives b before a, the reverse of the source's field order.
        return if (source == null) null else PhoneEntry(source.b, source.a)
    }

    override fun c(): LicenseEntry? {
        val license = (b as R6).I0
        if (license == null) {
            return null
        } else {
            return LicenseEntry(license.a, license.b, license.c, license.d, license.q, license.v, license.w,
                license.x, license.y, license.z, license.X, license.Y, license.Z, license.I0)
        }
    }

    override fun P(): ValuePair? {
        val source = (b as R6).x
        return if (source == null) null else ValuePair(source.a, source.b, false)
    }

    override fun F(): EmailEntry? {
        val source = (b as R6).v
        return if (source == null) null else EmailEntry(source.a, source.b, source.c, source.d)
    }

    override fun z(): BarcodeRecord? {
        val event = (b as R6).Y
        if (event == null) {
            return null
        } else {
            val startSource = event.v
            val start: DateEntry?
            if (startSource == null) {
                start = null
            } else {
                // Only the x field of each date source is carried over. A missing start or end
                // yields a null date while the rest of the record is still built.
                start = DateEntry(startSource.x)
            }
            val end = event.w?.let { DateEntry(it.x) }
            return BarcodeRecord(event.a, event.b, event.c, event.d, event.q, start, end)
        }
    }

    override fun Z(): BarcodeRecord? {
        val contact = (b as R6).Z
        if (contact == null) {
            return null
        } else {
            // A missing name becomes null, while missing phone, email and address arrays become
            // empty lists. Null elements inside those arrays are skipped.
            val name = contact.a?.let {
                BarcodeRecord(it.a, it.b, it.c, it.d, it.q, it.v, it.w)
            }
            val phones = ArrayList<PhoneEntry>()
            val phoneSources = contact.d
            if (phoneSources != null) {
                for (phone in phoneSources) {
                    if (phone != null) {
                        phones.add(PhoneEntry(phone.b, phone.a))
                    }
                }
            }
            val emails = ArrayList<EmailEntry>()
            val emailSources = contact.q
            if (emailSources != null) {
                for (email in emailSources) {
                    if (email != null) {
                        emails.add(EmailEntry(email.a, email.b, email.c, email.d))
                    }
                }
            }
            val urlSources = contact.v
            val urls: List<String>
            if (urlSources == null) {
                urls = ArrayList<String>()
            } else {
                // asList wraps the source array as a list view without copying it.
                urls = urlSources.asList()
            }
            val addresses = ArrayList<AddressEntry>()
            val addressSources = contact.w
            if (addressSources != null) {
                for (address in addressSources) {
                    if (address != null) {
                        addresses.add(AddressEntry(address.a, address.b))
                    }
                }
            }
            return BarcodeRecord(name, contact.b, contact.c, phones, emails, urls, addresses)
        }
    }

    /**
     * These Config queries pass this instance to ConfigDefaults rather than calling the wrapped
     * config themselves.
     */
    override fun H(): Set<*>? {
        return ConfigDefaults.listOptions(this)
    }

    override fun R(option: c_2?): Set<*>? {
        return ConfigDefaults.priorities(this, option)
    }

    override fun C(option: c_2?): Any? {
        return ConfigDefaults.retrieveOption(this, option)
    }

    override fun b0(option: c_2?): Config.OptionPriority? {
        return ConfigDefaults.optionPriority(this, option)
    }

    /**
     * The containment check and option enumeration go straight to the wrapped config from s().
     */
    override fun g(option: c_2?): Boolean {
        val config = s()
        return config.g(option)
    }

    override fun I(callback: OptionCallback?) {
        s().I(callback)
    }

    override fun l(option: c_2?,
                   priority: Config.OptionPriority?): Any? {
        return ConfigDefaults.retrieveOptionWithPriority(this, option, priority)
    }

    override fun c0(option: c_2?,
                    defaultValue: Any?): Any? {
        return ConfigDefaults.retrieveOptionOrDefault(this, option, defaultValue)
    }

    // Builds the logging event for the barcode options held in [b].
    override fun buildLogEvent(): LogEvent {
        // The event type records whether the module is bundled (TYPE_THICK) or not (TYPE_THIN). b
        // must be the zzpj options, which are placed in a new OptionsHolder and wrapped in k5.
        val event = s_2()
        event.c = if (ModuleChecker.isBundled()) zzpi.TYPE_THICK else zzpi.TYPE_THIN
        val holder = OptionsHolder(20, false)
        holder.options = b as zzpj
        event.q = k5(holder)
        return LogEvent(event, 0)
    }

    override fun sendResult(client: Any?,
                            completion: Any?) {
        // Builds a ResultStub around the completion source and writes it as a binder, then writes
        // the request from b into a parcel from the service. The parcel is sent with code 2. The
        // stub comes first and the request second; the receiver reads them in that order.
        val apiClient: com.google.android.gms.common.internal.a_2 = client as IdentityClient
        val source = completion as CompletionSource?
        val stub = ResultStub(0, source)
        val service: com.google.android.gms.internal.common.a_2 = apiClient.q() as IdentityService
        val request = b as com.google.android.gms.auth.api.identity.i_2
        val parcel = service.d()
        val initFlag = ParcelUtils.initFlag
        parcel.writeStrongBinder(stub)
        ParcelUtils.writeParcelable(parcel, request)
        service.f(parcel, 2)
    }

    override fun toString(): String {
        // Only role 5 prints the wrapped map's contents; all other roles use the default Object
        // string.
        when (this.a) {
            5 -> {
                return (this.b as ConcurrentHashMap<*, *>).toString()
            }
            else -> {
                return super.toString()
            }
        }
    }
}
