/*
 * Declares a binder interface with no methods of its own, identified by a fixed descriptor string.
 * Stub registers that descriptor for the local side, and asInterface gives callers either the
 * local object itself or a Proxy that forwards through RemoteProxyBase.
 */
package services.remote.client.common.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import services.remote.client.common.internal.binder.BaseStub;
import services.remote.client.common.internal.support.RemoteProxyBase;

public abstract interface ObjectWrapper extends IInterface
{
  public static class Stub
    extends BaseStub
    implements ObjectWrapper
  {
    public Stub()
    {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }
    
    /**
     * Returns null for a null binder, so callers must check the result before use.
     */
    public static ObjectWrapper asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      // The same descriptor string used by Stub and Proxy must be passed here, or a local object
      // will not be found.
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      if ((localIInterface instanceof ObjectWrapper)) {
        return (ObjectWrapper)localIInterface;
      }
      // the binder lives in another process, talk to it through a proxy
      return new Proxy(paramIBinder);
    }
    
    public static class Proxy
      extends RemoteProxyBase
      implements ObjectWrapper
    {
      Proxy(IBinder paramIBinder)
      {
        super(paramIBinder, "com.google.android.gms.dynamic.IObjectWrapper");
      }
    }
  }
}
