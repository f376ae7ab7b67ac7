/*
 * Client-side base for hand-written Binder proxies. A subclass gets a request Parcel from
 * obtainRequest, which stamps it with the interface descriptor, fills it, then passes it to
 * transactOneway or transactForResult. Both send it through the wrapped IBinder and recycle it in
 * a finally block, so a request Parcel cannot be reused after sending.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    /**
     * Fire-and-forget: no reply Parcel is passed, and any Throwable, RemoteException included,
     * escapes unchecked, so callers need no throws clause.
     */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                binder.transact(code, data, null,
                        IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected final Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final void transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply. The reply's other
            // contents are discarded, so only success or failure reaches the caller.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
