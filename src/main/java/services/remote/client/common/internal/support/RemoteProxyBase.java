/*
 * Base for binder proxies that holds the remote binder and its interface descriptor, starts
 * request parcels stamped with that descriptor, and sends them either one-way or waiting for a
 * reply. A subclass gets a parcel from newParcelWithToken, writes its arguments, then passes it to
 * a transact method, which takes ownership and recycles it.
 */
package services.remote.client.common.internal.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase
  implements IInterface
{
  private final IBinder binder;
  private final String descriptor;
  
  protected RemoteProxyBase(IBinder paramIBinder, String paramString)
  {
    this.binder = paramIBinder;
    this.descriptor = paramString;
  }
  
  public IBinder asBinder()
  {
    return this.binder;
  }
  
  /**
   * The descriptor token is written first so the receiving side can check the interface before it
   * reads any arguments.
   */
  protected final Parcel newParcelWithToken()
  {
    Parcel localParcel = Parcel.obtain();
    localParcel.writeInterfaceToken(this.descriptor);
    return localParcel;
  }
  
  // always sends transaction code 1, the code argument is not used
  protected final void transactOneway(int paramInt, Parcel paramParcel)
    throws RemoteException
  {
    try
    {
      // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not wait for
      // the remote side.
      this.binder.transact(1, paramParcel, null, 1);
      return;
    }
    finally
    {
      // Recycled even when transact throws, so the caller must not use the parcel afterwards.
      paramParcel.recycle();
    }
  }
  
  // always sends transaction code 2, the code argument is not used
  protected final void transactWithReply(int paramInt, Parcel paramParcel)
    throws RemoteException
  {
    Parcel localParcel = Parcel.obtain();
    try
    {
      this.binder.transact(2, paramParcel, localParcel, 0);
      // Rethrows any exception the remote side wrote into the reply, before both parcels are
      // recycled in the finally block.
      localParcel.readException();
      return;
    }
    finally
    {
      paramParcel.recycle();
      localParcel.recycle();
    }
  }
}
