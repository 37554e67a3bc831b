package services.remote.client.common.internal.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base for binder stubs: attaches the stub as the local interface of the given descriptor.
 */
public class BaseStub
  extends Binder
  implements IInterface
{
  protected BaseStub(String paramString)
  {
    attachInterface(this, paramString);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
}
