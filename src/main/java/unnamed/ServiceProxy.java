/*
 * Base for Binder client proxies. Subclasses build a request parcel stamped with the interface
 * descriptor, send it to the remote binder with a transaction code, and read the returned reply.
 * The transact helpers recycle the request parcel, and the reply is handed back for the caller to
 * read and recycle.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxy implements IInterface {
    public final IBinder remote;

    public final String descriptor;
    public final int version;

    public ServiceProxy(IBinder remote, String descriptor, int version) {
        this.version = version;

        this.remote = remote;
        this.descriptor = descriptor;
    }

    public Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    public Parcel newReplyParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * readException rethrows any exception the remote side wrote into the reply. On a
     * RuntimeException the reply is recycled before rethrowing, and the request is recycled in the
     * finally block, so callers must not reuse it.
     */
    public Parcel transactAndReadResult(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return reply;
    }

    public Parcel transactAndReadReply(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return reply;
    }

    @Override
    public final IBinder asBinder() {
        int version = this.version;
        return this.remote;
    }
}
