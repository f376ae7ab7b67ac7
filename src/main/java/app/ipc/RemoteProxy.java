/*
 * Base for hand-written Binder client proxies: it keeps the remote IBinder and its interface
 * descriptor, builds request parcels stamped with that descriptor, and runs a transaction that
 * returns the reply parcel. A subclass calls createRequestParcel, writes its arguments, then
 * passes the parcel to transactAndRead and recycles the reply it gets back.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel createRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * The request is recycled on every path. On failure the reply is recycled before rethrowing,
     * so the caller owns the reply only on success. Flag 0 makes the call wait for the reply, and
     * readException rethrows any exception the remote side wrote into it.
     */
    protected final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }
}
