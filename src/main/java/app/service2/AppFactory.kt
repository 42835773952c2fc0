/*
 * Bundles several unrelated roles in one class, with the integer kind choosing what some methods
 * build: view-model creation, collection construction, wall-clock time, key-pair generator lookup,
 * list preference summaries and a location lookup. The location lookup tries up to three binder
 * transactions, picked by the features the connected service advertises. The constructors fix
 * kind, and several also run setup, such as the Messenger constructor installing a call handler on
 * a channel. Besides kind, the only state is the companion's nullable sharedInstance.
 */
package app.service2

import support.HandlerAdapter
import support.ImmediateResult

import tasks.ResultCallback
import tasks.TaskExecutor

import channels.CallChannel
import channels.StandardCodec

import crypto.EngineFactory

import android.graphics.Rect
import android.location.Location
import android.os.Parcel
import android.text.TextUtils

import androidx.camera.core.impl.M_2
import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.n_2
import androidx.fragment.app.W_2
import androidx.lifecycle.j0_2
import androidx.lifecycle.m0_2
import androidx.preference.ListPreference
import androidx.preference.Preference

import calls.BinderCallback

import features.ApiFeature

import com.google.android.datatransport.runtime.dagger.internal.b_2
import com.google.android.gms.internal.location.d_2
import com.google.android.gms.internal.location.j_2
import com.google.android.gms.internal.location.u_2
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.h_2

import injection.Injector

import loader.LoaderViewModel

import location.LocationQuery

import messaging.Messenger

import preferences.SummarySource

import quirks.DeviceQuirk

import time.Clock

import viewmodel.ViewModelExtras

import java.io.File
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.HashMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors

import okio.ByteString
import okio.o_2

/**
 * kind is set once and read on every call to b and p, so an instance's behaviour never changes
 * after construction.
 */
open class AppFactory(@JvmField val kind: Int) : b_2, EngineFactory, Clock, n_2, m0_2, BinderCallback, h_2, SummarySource {

    companion object {
        /**
         * Starts null and is not assigned in this class, so callers must check it for null.
         */
        @JvmField
        var sharedInstance: AppFactory? = null

        /**
         * Kind 12 matches no case in b or p, so this instance always takes their default branches.
         */
        @JvmField
        val defaultInstance = AppFactory(12)

        @JvmStatic
        fun stringToBuffer(path: String, normalize: Boolean): o_2 {
            val slash: ByteString = okio.internal.b_2.a
            return okio.internal.b_2.d(okio.b_2().apply { t(path) }, normalize)
        }

        @JvmStatic
        fun fileToBuffer(file: File): o_2 {
            val separator: String = o_2.b
            return stringToBuffer(file.toString(), false)
        }

    }

    constructor(windowInfoTracker: androidx.window.layout.adapter.sidecar.d_2) : this(23)

    /**
     * Registers a HandlerAdapter bound to this instance on the named channel with the standard
     * codec, so that channel's incoming calls reach this object.
     */
    constructor(messenger: Messenger) : this(18) {
        val handler = HandlerAdapter(25, this)
        CallChannel(messenger, "flutter/deferredcomponent", StandardCodec.INSTANCE).setHandler(handler)
        Injector.instance()
        HashMap<Any, Any>()
    }

    constructor(quirks: M_2) : this(25) {
        quirks.a(DeviceQuirk::class.java)
    }

    constructor() : this(24) {
        androidx.collection.f_2(0)
        androidx.collection.h_2()
    }


    @Suppress("UNCHECKED_CAST")
    override fun <T : j0_2?> b(modelClass: Class<T>): T {
        return when (kind) {
            10 -> W_2(true) as T
            else -> LoaderViewModel() as T
        }
    }

    @Suppress("UNCHECKED_CAST", "RedundantInferredTypeArguments")
    override fun <T : j0_2?> m(modelClass: Class<T>, extras: ViewModelExtras): T {
        return when (kind) {
            10 -> return b<T>(modelClass)
            else -> b<T>(modelClass)
        }
    }

    override fun h(u: androidx.camera.core.impl.u_2?) {
    }

    override fun c(): androidx.camera.core.impl.u_2? {
        return null
    }

    override fun a(s: S_2) {
    }

    override fun l(mode: Int) {
    }
    override fun g() {
    }
    /**
     * Each call creates a new TaskExecutor backed by its own single-thread executor.
     */
    override fun get() = TaskExecutor(1, Executors.newSingleThreadExecutor())

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(s: String, provider: Provider?): Any {
        return if (provider != null) {
            KeyPairGenerator.getInstance(s, provider)
        } else {
            KeyPairGenerator.getInstance(s)
        }
    }

    override fun e(f: Float) = ImmediateResult.NULL_RESULT
    override fun n(z: Boolean) = ImmediateResult.NULL_RESULT
    override fun f() = ImmediateResult.NULL_RESULT

    /**
     * Paths are tried in order, and each returns right after dispatch; the first two deliver the
     * result through a listener wrapping the callback, and the last sets it directly.
     */
    override fun accept(client: Any, callback: Any) {
        val arg1 = callback as ResultCallback
        val client1 = client as com.google.android.gms.internal.location.h_2
        // The same request object is written into both feature-gated transactions.
        val request = LocationQuery(Long.MAX_VALUE, 0, false, null)
        // Prefer the newest transaction the connected service supports
        val arrayOfFeature = client1.g()
        if (arrayOfFeature != null) {
            var feature1: ApiFeature? = null
            for (feature in arrayOfFeature) {
                if ("location_updates_with_callback" == feature.name) {
                    feature1 = feature
                    break
                }
            }
            // A matching feature must report version 1 or higher; with version 0 it falls through
            // to the next check.
            if (feature1 != null && feature1.getVersion() >= 1L) {
                val service = client1.q() as u_2
                val listener = d_2(1, arg1)
                val updatesRequest = j_2(4, null, listener, null, null)
                val parcel = service.m()
                com.google.android.gms.internal.location.b_2.b(parcel, request)
                com.google.android.gms.internal.location.b_2.b(parcel, updatesRequest)
                service.o(parcel, 90)
                return
            }
        }
        // Reached when the feature list is null, lacks the callback feature, or that feature's
        // version is below 1.
        val feature2: ApiFeature? = client1.g()?.firstOrNull { "get_last_location_with_request" == it.name }
        if (feature2 != null && feature2.getVersion() >= 1L) {
            val service = client1.q() as u_2
            val listener = d_2(1, arg1)
            val parcel = service.m()
            com.google.android.gms.internal.location.b_2.b(parcel, request)
            parcel.writeStrongBinder(listener)
            service.o(parcel, 82)
            return
        }
        // Oldest path: synchronous transaction that returns the last location directly
        val service = client1.q() as u_2
        val parcel = service.m()
        val reply = Parcel.obtain()
        // On failure the reply is recycled before rethrowing, and finally recycles the outgoing
        // parcel in every case.
        try {
            service.f.transact(7, parcel, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            parcel.recycle()
        }
        // The location read from the reply may be null and is passed to setResult unchanged.
        val location = com.google.android.gms.internal.location.b_2.a(reply, Location.CREATOR) as Location?
        reply.recycle()
        arg1.setResult(location)
    }

    fun acceptsText(sequence: CharSequence): Boolean {
        return false
    }

    /**
     * Kind 13 gives a TreeSet, 14 a ConcurrentSkipListMap, and any other kind a LinkedTreeMap,
     * each new and empty.
     */
    override fun p(): Any {
        return when (kind) {
            13 -> TreeSet<Any>()
            14 -> ConcurrentSkipListMap<Any, Any>()
            else -> LinkedTreeMap<Any, Any>()
        }
    }

    /**
     * Wall-clock milliseconds, which jump if the system clock is changed.
     */
    override fun getTime(): Long {
        return System.currentTimeMillis()
    }

    override fun j(): Rect {
        return Rect()
    }

    override fun summaryFor(preference: Preference): CharSequence? {
        // A preference that is not a ListPreference throws ClassCastException here.
        val listPreference = preference as ListPreference
        // The selected entry, or the fallback summary while none is selected
        return if (TextUtils.isEmpty(listPreference.entry)) {
            listPreference.a.getString(2131820657)
        } else {
            listPreference.entry
        }
    }

}
