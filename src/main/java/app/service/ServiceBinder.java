/*
 * Tracks one service binding for a ServiceConnector. bind starts it, and the ServiceConnection
 * callbacks record the binder and pass each event to every registered connection. state moves from
 * 2 (idle) to 3 while binding and to 1 once connected; a failed bind or a disconnect puts it back
 * at 2. A successful bind posts message 1 on the owner's handler as a timeout, which both
 * callbacks cancel, and all callback updates happen under the owner's bindings lock.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

import compat.BindHelper;
import app.net.ClientProvider;
import tracking.ConnectionTracker;

public final class ServiceBinder implements ServiceConnection {
   public final ServiceConnector owner;
   public final ServiceKey request;
   /**
    * Connections to notify on connect and disconnect; only its values are read here.
    */
   public final HashMap callbacks = new HashMap<>();
   public int state = 2;
   /**
    * Set on connect and cleared on disconnect, while componentName keeps the last name seen either
    * way.
    */
   public IBinder binder;
   public ComponentName componentName;
   /**
    * True only while the bind call reported success, so the release path knows whether an unbind
    * is needed.
    */
   public boolean bound;

   public ServiceBinder(ServiceConnector owner, ServiceKey request) {
      this.owner = owner;
      this.request = request;
   }

   public final void bind(String tag, Executor executor) {
      this.state = 3;
      // The current StrictMode policy is saved so it can be restored in finally; on API 31+ it is
      // loosened to permit the intent launch during binding.
      StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
      if (Build.VERSION.SDK_INT >= 31) {
         StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(vmPolicy).permitUnsafeIntentLaunch().build());
      }
      try {
         ServiceConnector connector = this.owner;
         ConnectionTracker tracker = connector.connectionPolicy;
         Context context = connector.context;
         Intent intent = this.request.attributionTag(context);
         tracker.getClass();
         ComponentName component = intent.getComponent();
         boolean isBound;
         bindAttempt: {
            if (component != null) {
               String packageName = component.getPackageName();
               "com.google.android.gms".equals(packageName);
               try {
                  PackageManager packageManager = ((Context) ClientProvider.getClient(context).INSTANCE).getPackageManager();
                  isBound = false;
                  // the target package is stopped, so binding is skipped
                  if ((packageManager.getApplicationInfo(packageName, 0).flags & 0x200000) != 0) {
                     break bindAttempt;
                  }
               } catch (PackageManager.NameNotFoundException e) {
               }
            }
            if (executor == null) {
               executor = null;
            }
            // API 29+ with an executor binds through BindHelper; otherwise the plain bindService
            // call with fixed flags is used.
            isBound = Build.VERSION.SDK_INT >= 29 && executor != null ? BindHelper.bindService(context, intent, executor, this)
                  : context.bindService(intent, this, 4225);
         }
         this.bound = isBound;
         if (isBound) {
            // Arms the bind timeout: ServiceHandlerCallback handles message 1 if no connect
            // arrives within retryDelay.
            Message message = this.owner.handler.obtainMessage(1, this.request);
            this.owner.handler.sendMessageDelayed(message, this.owner.retryDelay);
         } else {
            // A failed bind returns to idle and still asks the tracker to unbind, ignoring
            // IllegalArgumentException.
            this.state = 2;
            try {
               ServiceConnector failed = this.owner;
               failed.connectionPolicy.unbindService(failed.context, this);
            } catch (IllegalArgumentException e) {
            }
         }
      } finally {
         StrictMode.setVmPolicy(vmPolicy);
      }
   }

   @Override
   public final void onBindingDied(ComponentName name) {
      // A dead binding is handled exactly like a disconnect.
      this.onServiceDisconnected(name);
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      synchronized (owner.bindings) {
         // Cancels the pending timeout before notifying, so a late timeout message can't report
         // this connection as lost.
         owner.handler.removeMessages(1, request);
         this.binder = service;
         this.componentName = name;
         for (ServiceConnection connection : (Collection<ServiceConnection>) callbacks.values()) {
            connection.onServiceConnected(name, service);
         }
         this.state = 1;
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      synchronized (owner.bindings) {
         owner.handler.removeMessages(1, request);
         this.binder = null;
         this.componentName = name;
         for (ServiceConnection connection : (Collection<ServiceConnection>) callbacks.values()) {
            connection.onServiceDisconnected(name);
         }
         this.state = 2;
      }
   }
}
