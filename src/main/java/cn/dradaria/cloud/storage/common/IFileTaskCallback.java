/*
 * Defines a binder callback through which file transfer status, a progress interval and errors
 * cross a process boundary. Stub runs on the receiving side: onTransact checks the interface
 * token, unpacks the arguments and calls the local implementation. Proxy runs on the calling side,
 * packs the same arguments in the same order and waits for the reply. _Parcel writes and reads a
 * nullable Parcelable behind an int marker, and Default supplies do-nothing behavior.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;

public interface IFileTaskCallback extends IInterface {
    /**
     * Interface token that Proxy writes and Stub checks; both sides must use the same string or
     * the check fails.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IFileTaskCallback";

     abstract class Stub extends Binder implements IFileTaskCallback {
        /**
         * Transaction codes; a call is routed only by this number, so the offsets must agree
         * between Stub and Proxy.
         */
        static final int TRANSACTION_progressInterval = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onFileTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onException = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller and
         * callee share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * cn.dradaria.cloud.storage.common.IFileTaskCallback interface,
         * generating a proxy if needed.
         */
        public static IFileTaskCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In-process callers get the object itself and skip parceling; every other binder is
            // wrapped in a Proxy.
            if (((iin != null) && (iin instanceof IFileTaskCallback))) {
                return ((IFileTaskCallback) iin);
            }
            return new IFileTaskCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            long _result_progressInterval;
            // Only codes in the user call range carry an interface token; enforceInterface throws
            // SecurityException when the token does not match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
            // Answers the framework's descriptor query without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_progressInterval: {
                _result_progressInterval = this.progressInterval();
                reply.writeNoException();
                reply.writeLong(_result_progressInterval);
                return true;
            }
            case TRANSACTION_onFileTaskStatus: {
                int _arg0;
                // Arguments are read in the exact order Proxy wrote them: int, long, long, then
                // the marker-prefixed task; changing the order on either side corrupts every value
                // after the change.
                _arg0 = data.readInt();
                long _arg1;
                _arg1 = data.readLong();
                long _arg2;
                _arg2 = data.readLong();
                FileTransferTask _arg3;
                _arg3 = (FileTransferTask) _Parcel.readTypedObject(data, FileTransferTask.CREATOR);
                this.onFileTaskStatus(_arg0, _arg1, _arg2, _arg3);
                // writeNoException lets the caller's readException return normally before it reads
                // any result.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onException: {
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.onException(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default: {
                // Unknown codes go to Binder, which handles its own system transactions and
                // returns false otherwise.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IFileTaskCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long progressInterval() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(IFileTaskCallback.Stub.TRANSACTION_progressInterval, _data, _reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply, so
                    // the long is read only after a normal return.
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    // Parcels come from a pool and are recycled in finally, on success and on
                    // failure alike.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onFileTaskStatus(int type, long total, long current, FileTransferTask task)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The two longs are sent by position; Stub hands them to onFileTaskStatus in
                    // the same positions.
                    _data.writeLong(total);
                    _data.writeLong(current);
                    _Parcel.writeTypedObject(_data, task, 0);
                    mRemote.transact(IFileTaskCallback.Stub.TRANSACTION_onFileTaskStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int code, String errorMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(errorMessage);
                    mRemote.transact(IFileTaskCallback.Stub.TRANSACTION_onException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class _Parcel {
        /**
         * Writes 1 and then the object's own data, or 0 for null; v must be Parcelable or the cast
         * throws ClassCastException.
         */
        private static <T> void writeTypedObject(Parcel p, T v, int parcelableFlags) {
            if ((v != null)) {
                p.writeInt(1);
                ((Parcelable) v).writeToParcel(p, parcelableFlags);
            } else {
                p.writeInt(0);
            }
        }

        static private <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            // Mirrors writeTypedObject: a 0 marker yields null, and any other value builds the
            // object with the given creator.
            if ((in.readInt() != 0)) {
                return c.createFromParcel(in);
            } else {
                return null;
            }
        }
    }

    /**
    * Default implementation for IFileTaskCallback.
    */
    class Default implements IFileTaskCallback {
        /**
         * Returns a zero interval, ignores both callbacks and returns null from asBinder, so it
         * has no binder to hand to another process.
         */
        @Override
        public long progressInterval() throws RemoteException {
            return 0L;
        }

        @Override
        public void onFileTaskStatus(int type, long total, long current, FileTransferTask task)
                throws RemoteException {
        }

        @Override
        public void onException(int code, String errorMessage) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Contract methods implemented by Stub subclasses and by Proxy; each may throw RemoteException
     * when the call crosses processes.
     */
    long progressInterval() throws RemoteException;

    void onFileTaskStatus(int type, long total, long current, FileTransferTask task)
            throws RemoteException;

    void onException(int code, String errorMessage) throws RemoteException;
}
