/*
 * Handles a ServiceConnector's binding messages, keyed by the ServiceKey carried in message.obj.
 * Message 0 releases a binding whose callback map is empty: it unbinds the binding if it is still
 * bound and drops it from the bindings map. Message 1 is the bind timeout posted by
 * ServiceBinder.bind. Other message codes return false, so the Handler treats them as unhandled.
 */
package app.service;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;

public final class ServiceHandlerCallback implements Handler.Callback {
   public final ServiceConnector connections;

   public ServiceHandlerCallback(ServiceConnector connections) {
      this.connections = connections;
   }

   @Override
   public final boolean handleMessage(Message message) {
      int what = message.what;
      if (what != 0) {
         if (what != 1) {
            return false;
         }
         // binding timed out while still connecting
         synchronized (connections.bindings) {
            ServiceKey key = (ServiceKey) message.obj;
            ServiceBinder binder = (ServiceBinder) connections.bindings.get(key);
            // Acts only if the binding still exists and is still in state 3; a connect or
            // disconnect in between has already moved it on.
            if (binder != null && binder.state == 3) {
               String.valueOf(key);
               new Exception();
               ComponentName componentName = binder.componentName;
               if (componentName == null) {
                  key.getClass();
                  componentName = null;
               }
               // With no recorded component, a placeholder named "unknown" under the key's package
               // is reported instead.
               if (componentName == null) {
                  String packageName = key.packageName;
                  Checks.checkNotNull(packageName);
                  componentName = new ComponentName(packageName, "unknown");
               }
               binder.onServiceDisconnected(componentName);
            }
         }
         return true;
      }
      // release a binding that has no callbacks left
      synchronized (connections.bindings) {
         ServiceKey key = (ServiceKey) message.obj;
         ServiceBinder binder = (ServiceBinder) connections.bindings.get(key);
         // A binding that regained callbacks after the message was sent is kept.
         if (binder != null && binder.callbacks.isEmpty()) {
            if (binder.bound) {
               ServiceKey request = binder.request;
               binder.owner.handler.removeMessages(1, request);
               ServiceConnector owner = binder.owner;
               owner.connectionPolicy.unbindService(owner.context, binder);
               binder.bound = false;
               binder.state = 2;
            }
            connections.bindings.remove(key);
         }
      }
      return true;
   }
}
