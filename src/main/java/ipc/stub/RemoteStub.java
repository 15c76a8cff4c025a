/*
 * Server-side base for Binder services. The constructor registers this object under the given
 * descriptor, and onTransact routes each call. Codes above LAST_CALL_TRANSACTION go to Binder's
 * own handling first. User codes must carry the matching interface token, or enforceInterface
 * throws. Anything left goes to handleTransaction, which subclasses override and which returns
 * false by default.
 */
package ipc.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
  protected RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override public final IBinder asBinder() {
    return this;
  }

  protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    return false;
  }

  @Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code > LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return handleTransaction(code, data, reply, flags);
  }
}
