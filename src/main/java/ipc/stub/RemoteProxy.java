/*
 * Client-side base for Binder proxies. Subclasses get a request parcel from newRequestParcel,
 * which writes the interface token first, and then send it with transactAndRead. transactAndRead
 * always recycles the request parcel and returns the reply, which the caller must recycle. If the
 * call fails, the reply is recycled before the exception is rethrown.
 */
package ipc.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected RemoteProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override public final IBinder asBinder() {
    return binder;
  }

  protected final Parcel transactAndRead(int code, Parcel data)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      // Rethrows an exception that the remote side wrote into the reply, so remote failures
      // surface here.
      reply.readException();
    } catch (RemoteException | RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
    return reply;
  }

  protected final Parcel newRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }
}
