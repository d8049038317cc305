/*
 * Defines a binder callback that carries a list of FileTransferTask objects, or an error code with
 * a message, between processes. A caller gets a Proxy through Stub.asInterface. The Proxy writes
 * the arguments into a Parcel and sends them under a fixed transaction code. On the receiving
 * side, Stub.onTransact reads them back in the same order and calls the abstract method that a
 * concrete Stub subclass implements. The task list travels both ways: the receiver's version goes
 * into the reply and is read back into the caller's list, and _Parcel provides the shared list
 * encoding.
 */
package cn.dradaria.cloud.storage.common;

public interface IStorageEngineSetupCallback extends android.os.IInterface{
    public static final java.lang.String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback";

    /** Default implementation for IStorageEngineSetupCallback. */
    public static class Default implements IStorageEngineSetupCallback {
        /**
         * Ignores the tasks and leaves the list as it was, so a caller holding Default sees no
         * setup take place.
         */
        @Override public void setupFileDescriptor(java.util.List<cn.dradaria.cloud.storage.common.bean.FileTransferTask> tasks) throws android.os.RemoteException {

        }
        @Override public void onException(int errCode, java.lang.String errMsg) throws android.os.RemoteException {
        }
        @Override
        public android.os.IBinder asBinder() {
            // Returns null because Default is not backed by any binder, so it cannot be handed to
            // another process.
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IStorageEngineSetupCallback {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, which asInterface relies on to skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an cn.dradaria.cloud.storage.common.IStorageEngineSetupCallback interface,
         * generating a proxy if needed.
         */
        public static IStorageEngineSetupCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // A local match means caller and implementation share a process, so calls reach the
            // object directly with no parceling.
            if (((iin!=null)&&(iin instanceof IStorageEngineSetupCallback))) {
                return ((IStorageEngineSetupCallback)iin);
            }
            // Otherwise the binder lives in another process, and each call must be marshaled
            // through Proxy.
            return new IStorageEngineSetupCallback.Stub.Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only application call codes carry the interface token that Proxy writes; system
            // codes such as INTERFACE_TRANSACTION arrive without it, so they are not checked.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_setupFileDescriptor: {
                    java.util.List<cn.dradaria.cloud.storage.common.bean.FileTransferTask> _arg0;
                    // Reads the count-then-elements layout that _Parcel.writeTypedList produces; a
                    // count of -1 gives a null list.
                    _arg0 = data.createTypedArrayList(cn.dradaria.cloud.storage.common.bean.FileTransferTask.CREATOR);
                    this.setupFileDescriptor(_arg0);
                    reply.writeNoException();
                    // Writes the list back after the no-exception marker, because Proxy reads the
                    // marker first and then refills the caller's list from what follows.
                    IStorageEngineSetupCallback._Parcel.writeTypedList(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_onException: {
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    // Arguments are read in the order Proxy writes them: the code first, then the
                    // message.
                    _arg1 = data.readString();
                    this.onException(_arg0, _arg1);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Codes other than the two above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }
        private static class Proxy implements IStorageEngineSetupCallback {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override public void setupFileDescriptor(java.util.List<cn.dradaria.cloud.storage.common.bean.FileTransferTask> tasks) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    IStorageEngineSetupCallback._Parcel.writeTypedList(_data, tasks, 0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setupFileDescriptor, _data, _reply, 0);
                    // Rethrows any exception the remote side reported; because this comes before
                    // readTypedList, a failed call leaves tasks unchanged.
                    _reply.readException();
                    // Refills the caller's own list in place with the elements the receiver wrote
                    // back, so a caller passing a list sees the receiver's changes after the call
                    // returns.
                    _reply.readTypedList(tasks, cn.dradaria.cloud.storage.common.bean.FileTransferTask.CREATOR);
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when the
                    // transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void onException(int errCode, java.lang.String errMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(errMsg);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION and step by one; Proxy and onTransact must agree
         * on them, so renumbering changes the wire format.
         */
        static final int TRANSACTION_setupFileDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onException = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * Encoding helpers used by both Proxy and Stub, so each side writes lists and nullable
     * parcelables in one layout.
     */
    static class _Parcel {
            private static <T> T readTypedObject(
            android.os.Parcel parcel,
                android.os.Parcelable.Creator<T> c) {
                        // A leading int marks presence: nonzero means an object follows, and 0
                        // means null.
                        if (parcel.readInt() != 0) {
                        return c.createFromParcel(parcel);
                    } else {
                        return null;
                    }
                    }

            private static <T extends android.os.Parcelable> void writeTypedObject(
                android.os.Parcel dest, T value, int parcelableFlags) {
                            // Writes 1 before the object or 0 alone for null, matching what
                            // readTypedObject expects.
                            if (value != null) {
                        dest.writeInt(1);
                        value.writeToParcel(dest, parcelableFlags);
                    } else {
                        dest.writeInt(0);
                    }
                    }

            private static <T extends android.os.Parcelable> void writeTypedList(
                android.os.Parcel dest, java.util.List<T> val, int parcelableFlags) {
                // -1 stands for a null list, which keeps it distinct from an empty list, whose
                // count is written as 0.
                if (val == null) {
                        dest.writeInt(-1);
                        return;
                    }
                    int n = val.size();
                    dest.writeInt(n);
                    // For a two-entry list whose second entry is null, this writes 2, then 1 and
                    // the first task, then 0.
                    for (int i = 0; i < n; i++) {
                        writeTypedObject(dest, val.get(i), parcelableFlags);
                    }
                    }
            }

    public void setupFileDescriptor(java.util.List<cn.dradaria.cloud.storage.common.bean.FileTransferTask> tasks) throws android.os.RemoteException;
    public void onException(int errCode, java.lang.String errMsg) throws android.os.RemoteException;
}
