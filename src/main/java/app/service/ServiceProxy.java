package app.service;

import android.os.IBinder;

/**
 * Binder proxy for ServiceInterface. Passes descriptor and code through to the superclass
 * unchanged.
 */
public final class ServiceProxy extends com.google.android.gms.internal.common.a_2 implements ServiceInterface {
   public ServiceProxy(IBinder binder, String descriptor, int code) {
      super(binder, descriptor, code);
   }
}
