/*
 * Abstract ServiceInterface base whose constructor passes null and 0 to its superclass.
 */
package app.service;

public abstract class BaseStub extends com.google.android.gms.internal.common.f_2 implements ServiceInterface {
   public static final int DEFAULT_FLAGS;

   static {
      DEFAULT_FLAGS = 0;
   }

   protected BaseStub() {
      super(null, 0);
   }
}
