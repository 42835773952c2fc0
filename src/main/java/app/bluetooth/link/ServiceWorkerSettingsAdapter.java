package app.bluetooth.link;

import android.os.Parcel;
import android.webkit.ServiceWorkerWebSettings;

import tasks.ResultCallback;
import remote.BinderCallback;
import boundary.ProxyFactory;
import identity.ClientInterface;
import identity.ConfigHolder;
import identity.ParcelUtils;
import identity.ResultStub;
import identity.ServiceInterface;
import webkit.ConverterRef;
import webkit.WebkitConverterHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.ServiceWorkerWebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Both fields are untyped and each method casts them differently. An instance only works with the
 * methods whose casts match what was stored.
 */
public final class ServiceWorkerSettingsAdapter implements BinderCallback {
    public Object settings;
    public Object boundaryInterface;

    @Override
    public void writeSettings(Object clientObject, Object callbackObject) {
        ClientInterface client = (ClientInterface)clientObject;
        ResultCallback callback = (ResultCallback)callbackObject;
        ConfigHolder config = (ConfigHolder)this.settings;
        ResultStub stub = new ResultStub(3, callback);
        ServiceInterface service = (ServiceInterface)client.q();
        Parcel parcel = service.d();
        parcel.writeStrongBinder(stub);
        ParcelUtils.writeParcelable(parcel, (com.google.android.gms.auth.api.identity.g)this.boundaryInterface);
        parcel.writeString(config.value);
        service.f(parcel, 4);
    }

    /**
     * Converts the framework settings to a boundary proxy once and caches it. settings must then
     * hold a ServiceWorkerWebSettings.
     */
    public ServiceWorkerWebSettingsBoundaryInterface getBoundaryInterface() {
        if ((ServiceWorkerWebSettingsBoundaryInterface)this.boundaryInterface == null) {
            Class boundaryClass = ServiceWorkerWebSettingsBoundaryInterface.class;
            ConverterRef converterRef = WebkitConverterHolder.ref;
            Object frameworkSettings = this.settings;
            InvocationHandler handler = ((WebkitToCompatConverterBoundaryInterface)converterRef.converter).convertServiceWorkerSettings((ServiceWorkerWebSettings)frameworkSettings);
            ServiceWorkerWebSettingsBoundaryInterface boundarySettings = (ServiceWorkerWebSettingsBoundaryInterface)ProxyFactory.create(boundaryClass, handler);
            this.boundaryInterface = boundarySettings;
        }

        return (ServiceWorkerWebSettingsBoundaryInterface)this.boundaryInterface;
    }

    /**
     * The reverse conversion. boundaryInterface must be a proxy, or Proxy.getInvocationHandler
     * throws IllegalArgumentException.
     */
    public ServiceWorkerWebSettings getSettings() {
        if ((ServiceWorkerWebSettings)this.settings == null) {
            ConverterRef converterRef = WebkitConverterHolder.ref;
            Object boundarySettings = this.boundaryInterface;
            InvocationHandler handler = Proxy.getInvocationHandler((ServiceWorkerWebSettingsBoundaryInterface)boundarySettings);
            ServiceWorkerWebSettings frameworkSettings = (ServiceWorkerWebSettings)((WebkitToCompatConverterBoundaryInterface)converterRef.converter).convertServiceWorkerSettings(handler);
            this.settings = frameworkSettings;
        }

        return (ServiceWorkerWebSettings)this.settings;
    }
}
