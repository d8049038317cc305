/*
 * Carries storage operation results from a producer to a callback object over Android Binder, in
 * the same process or another one. On the sending side, Proxy turns each callback call into a
 * numbered transaction whose argument is flattened with the _Parcel helpers. On the receiving
 * side, Stub.onTransact checks the interface token, rebuilds the argument and calls the matching
 * abstract method on a subclass. Both sides must agree on the descriptor, the transaction numbers
 * and the argument layout: each argument is an int presence marker followed by the object's own
 * fields. Each Proxy call waits until the receiver's method returns, and Default is an in-process
 * no-op implementation.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;

import java.util.List;

/**
 * 服务端业务处理结果回调接口
 */
public interface IStorageEngineCallback extends IInterface {
    /**
     * Every request's first value is this token, and Stub checks it before reading any argument,
     * so both ends must be built with exactly the same string or calls in codes 1 to 16777215 fail
     * at the token check.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngineCallback";

    /**
     * Receiving side: subclass it and implement the callbacks; the instance itself is the Binder
     * handed to the sender, and incoming transactions are routed by onTransact to the overridden
     * methods.
     */
    public static abstract class Stub extends Binder implements IStorageEngineCallback {
        /**
         * Transaction codes 1 to 27, each used exactly once with no gaps. Proxy passes these as
         * numeric literals (only onException uses its constant) and the outer switch in onTransact
         * also matches literals 1 to 19, so changing a value here alone leaves the sender and the
         * receiver disagreeing.
         */
        static final int TRANSACTION_onAddCloudDownloadTask = 14;
        static final int TRANSACTION_onCancelCloudDownloadTask = 18;
        static final int TRANSACTION_onCheckCloudFilesExit = 22;
        static final int TRANSACTION_onClearRecyclebin = 26;
        static final int TRANSACTION_onCloudMatch = 20;
        static final int TRANSACTION_onCopyFiles = 9;
        static final int TRANSACTION_onDeleteFiles = 3;
        static final int TRANSACTION_onDiffWithCursor = 12;
        static final int TRANSACTION_onException = 21;
        static final int TRANSACTION_onGetCloudDownloadTaskList = 15;
        static final int TRANSACTION_onGetFileList = 6;
        static final int TRANSACTION_onGetFileMeta = 5;
        static final int TRANSACTION_onGetFileTaskListFinished = 19;
        static final int TRANSACTION_onGetQuota = 2;
        static final int TRANSACTION_onGetRecyclebinList = 27;
        static final int TRANSACTION_onGetUserInfo = 23;
        static final int TRANSACTION_onLogin = 1;
        static final int TRANSACTION_onMakeDir = 4;
        static final int TRANSACTION_onMoveFiles = 7;
        static final int TRANSACTION_onQueryCloudDownloadTaskProgress = 17;
        static final int TRANSACTION_onQueryCloudDownloadTaskStatus = 16;
        static final int TRANSACTION_onRenameFiles = 8;
        static final int TRANSACTION_onRestoreFile = 25;
        static final int TRANSACTION_onSearch = 10;
        static final int TRANSACTION_onStreamWithMediaType = 13;
        static final int TRANSACTION_onThumbnail = 11;
        static final int TRANSACTION_onTrashFile = 24;

        /**
         * Sending side used when the callback lives behind a remote binder: each method flattens
         * its argument into a Parcel and sends it with the code the receiver's switch expects for
         * the same method.
         */
        private static class Proxy implements IStorageEngineCallback {
            /**
             * Binder every call is sent through; it is set once in the constructor and never
             * replaced.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object, so passing the proxy
                // on sends the original binder.
                return this.mRemote;
            }

            /**
             * Not part of IStorageEngineCallback; it reports the same token that every request
             * starts with.
             */
            public String getInterfaceDescriptor() {
                return IStorageEngineCallback.DESCRIPTOR;
            }

            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onLogin(PCSAccountInfo accountInfo) throws RemoteException {
                // Both parcels come from Parcel's pool and are handed back in the finally block,
                // so they must not be kept after the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written before the argument, because the receiver's
                    // enforceInterface reads it first and only then unmarshals the rest.
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    // Writes 1 followed by the account fields, or just 0 when accountInfo is null;
                    // the receiver then passes null to its onLogin, so a null argument is
                    // delivered as null rather than rejected.
                    _Parcel.writeTypedObject(data, accountInfo, 0);
                    // Code 1 selects onLogin on the receiver; flags 0 make the call synchronous,
                    // so this thread waits until the remote method finishes and the reply is
                    // filled.
                    this.mRemote.transact(1, data, reply, 0);
                    // If the receiver's call ended in an exception that was written into the
                    // reply, it is thrown here on the calling thread; a reply started with
                    // writeNoException passes silently.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence as onLogin, sent as code 2 with a QuotaRes; a null quotaRes arrives as
             * null.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetQuota(QuotaRes quotaRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, quotaRes, 0);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 3 with a SimpleRes; onTrashFile, onRestoreFile and onClearRecyclebin send the
             * same type under codes 24, 25 and 26, so only the code tells the receiver which
             * callback is meant.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onDeleteFiles(SimpleRes simpleRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, simpleRes, 0);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 4 with a FileInfoRes; onCloudMatch sends the same type as code 20.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, fileInfoRes, 0);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5 with a MetaRes, written with the usual presence marker.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetFileMeta(MetaRes metaRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, metaRes, 0);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6 with a ListInfoRes; onSearch, onStreamWithMediaType and onCheckCloudFilesExit
             * carry the same type under codes 10, 13 and 22.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetFileList(ListInfoRes listInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, listInfoRes, 0);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 7 with a FromToRes; onRenameFiles and onCopyFiles reuse this payload type under
             * codes 8 and 9.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onMoveFiles(FromToRes fromToRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, fromToRes, 0);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8; the layout matches onMoveFiles exactly, so swapping the literal 7 or 8 would
             * silently deliver a rename result to the move callback.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onRenameFiles(FromToRes fromToRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, fromToRes, 0);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9, the third FromToRes callback.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onCopyFiles(FromToRes fromToRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, fromToRes, 0);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 10 with a ListInfoRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onSearch(ListInfoRes listInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, listInfoRes, 0);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 11 with a ThumbnailRes; the whole object travels in the data parcel, so its
             * flattened size adds to the size of this one transaction.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, thumbnailRes, 0);
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12 with a DiffRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onDiffWithCursor(DiffRes diffRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, diffRes, 0);
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 13 with a ListInfoRes, dispatched by the receiver to onStreamWithMediaType.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, listInfoRes, 0);
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 14 with a CloudDownloadRes; onCancelCloudDownloadTask sends the same type as
             * code 18.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, cloudDownloadRes, 0);
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 15 with a CloudDownloadListRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, cloudDownloadListRes, 0);
                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 16 with a CloudDownloadQueryStatusRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, cloudDownloadQueryStatusRes, 0);
                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 17 with a CloudDownloadQueryProgressRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, cloudDownloadQueryProgressRes, 0);
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 18; same payload type as onAddCloudDownloadTask, told apart only by the code.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, cloudDownloadRes, 0);
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The only callback whose argument is a list rather than a single object.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetFileTaskListFinished(List<FileTransferTask> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    // Writes the element count and then one presence marker plus fields per
                    // element; a null list is written as -1. For example, a list of two tasks
                    // whose second entry is null becomes 2, 1, the first task's fields, 0.
                    _Parcel.writeTypedList(data, list, 0);
                    this.mRemote.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 20 with a FileInfoRes, the same layout as onMakeDir.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, fileInfoRes, 0);
                    this.mRemote.transact(20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The only callback with plain values instead of a Parcelable.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onException(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    // The receiver reads the int and then the string in this same order, so
                    // reordering either side mixes up the values; writeString also accepts a null
                    // message.
                    data.writeInt(code);
                    data.writeString(message);
                    // Uses the named constant, which holds 21.
                    this.mRemote.transact(Stub.TRANSACTION_onException, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 22 with a ListInfoRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, listInfoRes, 0);
                    this.mRemote.transact(22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 23 with a UserInfoRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, userInfoRes, 0);
                    this.mRemote.transact(23, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 24 with a SimpleRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onTrashFile(SimpleRes simpleRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, simpleRes, 0);
                    this.mRemote.transact(24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 25 with a SimpleRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onRestoreFile(SimpleRes simpleRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, simpleRes, 0);
                    this.mRemote.transact(25, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 26 with a SimpleRes.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, simpleRes, 0);
                    this.mRemote.transact(26, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 27 with a RecyclebinListInfoRes, the highest code in use.
             */
            @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
            public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStorageEngineCallback.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, recyclebinListInfoRes, 0);
                    this.mRemote.transact(27, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface on this binder within
         * the same process returns it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, IStorageEngineCallback.DESCRIPTOR);
        }

        /**
         * Turns a binder received from elsewhere into something callable: null gives null, a
         * binder owned by this process gives the Stub itself so calls go straight to it without
         * parceling, and any other binder is wrapped in a new Proxy.
         */
        public static IStorageEngineCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the object attached under this descriptor when the binder is local, or null
            // when it belongs to another process.
            IInterface localInterface = binder.queryLocalInterface(IStorageEngineCallback.DESCRIPTOR);
            // The instanceof check covers a local object registered under this descriptor that
            // does not implement this interface; such a binder is also wrapped in a Proxy instead
            // of failing the cast.
            return (localInterface == null || !(localInterface instanceof IStorageEngineCallback)) ? new Proxy(binder) : (IStorageEngineCallback) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The Stub is its own Binder, so handing out asBinder() gives the sender the object
            // that receives the transactions.
            return this;
        }

        /**
         * Runs for each incoming transaction: it checks the token, rebuilds the argument in the
         * order the Proxy wrote it, calls the subclass method and marks the reply as successful.
         * If the subclass method throws, writeNoException is skipped and the exception leaves
         * onTransact.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in this range must start with the interface token; enforceInterface
            // throws when the first value in data does not match, and no method is called.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IStorageEngineCallback.DESCRIPTOR);
            }
            // This code lies outside the checked range and needs no token: the reply just receives
            // the descriptor string, and no callback is invoked.
            if (code == 1598968902) {
                reply.writeString(IStorageEngineCallback.DESCRIPTOR);
                return true;
            }
            // Codes 1 to 19 are matched as literals here and must stay equal to the TRANSACTION_
            // constants that Proxy sends.
            switch (code) {
                case 1:
                    // readTypedObject consumes the presence marker; a marker of 0 yields null, so
                    // every implementation has to accept a null argument.
                    onLogin((PCSAccountInfo) _Parcel.readTypedObject(data, PCSAccountInfo.CREATOR));
                    // Writes an empty exception header so the sender's readException returns
                    // normally; returning true tells Binder the code was handled.
                    reply.writeNoException();
                    return true;
                // Each case below follows the same three steps: rebuild the argument with the
                // type's CREATOR, call the method, then mark success.
                case 2:
                    onGetQuota((QuotaRes) _Parcel.readTypedObject(data, QuotaRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    onDeleteFiles((SimpleRes) _Parcel.readTypedObject(data, SimpleRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    onMakeDir((FileInfoRes) _Parcel.readTypedObject(data, FileInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 5:
                    onGetFileMeta((MetaRes) _Parcel.readTypedObject(data, MetaRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 6:
                    onGetFileList((ListInfoRes) _Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 7:
                    onMoveFiles((FromToRes) _Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 8:
                    onRenameFiles((FromToRes) _Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 9:
                    onCopyFiles((FromToRes) _Parcel.readTypedObject(data, FromToRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 10:
                    onSearch((ListInfoRes) _Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 11:
                    onThumbnail((ThumbnailRes) _Parcel.readTypedObject(data, ThumbnailRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 12:
                    onDiffWithCursor((DiffRes) _Parcel.readTypedObject(data, DiffRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 13:
                    onStreamWithMediaType((ListInfoRes) _Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                    reply.writeNoException();
                    return true;
                // Codes 14 and 18 both rebuild a CloudDownloadRes; only the code decides whether
                // the add or the cancel callback runs.
                case 14:
                    onAddCloudDownloadTask((CloudDownloadRes) _Parcel.readTypedObject(data, CloudDownloadRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 15:
                    onGetCloudDownloadTaskList((CloudDownloadListRes) _Parcel.readTypedObject(data, CloudDownloadListRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 16:
                    onQueryCloudDownloadTaskStatus((CloudDownloadQueryStatusRes) _Parcel.readTypedObject(data, CloudDownloadQueryStatusRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 17:
                    onQueryCloudDownloadTaskProgress((CloudDownloadQueryProgressRes) _Parcel.readTypedObject(data, CloudDownloadQueryProgressRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 18:
                    onCancelCloudDownloadTask((CloudDownloadRes) _Parcel.readTypedObject(data, CloudDownloadRes.CREATOR));
                    reply.writeNoException();
                    return true;
                case 19:
                    // Read with Parcel's own createTypedArrayList, whose layout matches
                    // _Parcel.writeTypedList: a count, then a marker and fields for each element.
                    // A negative count gives null, and an element marked 0 becomes null.
                    onGetFileTaskListFinished(data.createTypedArrayList(FileTransferTask.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes 20 to 27 are handled in this inner switch with named constants; its
                    // behaviour is the same as if they were listed in the outer switch.
                    switch (code) {
                        case TRANSACTION_onCloudMatch /* 20 */:
                            onCloudMatch((FileInfoRes) _Parcel.readTypedObject(data, FileInfoRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onException /* 21 */:
                            // The argument expressions are evaluated left to right, so the int is
                            // read before the string, matching the order the Proxy wrote them.
                            onException(data.readInt(), data.readString());
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onCheckCloudFilesExit /* 22 */:
                            onCheckCloudFilesExit((ListInfoRes) _Parcel.readTypedObject(data, ListInfoRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onGetUserInfo /* 23 */:
                            onGetUserInfo((UserInfoRes) _Parcel.readTypedObject(data, UserInfoRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onTrashFile /* 24 */:
                            onTrashFile((SimpleRes) _Parcel.readTypedObject(data, SimpleRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onRestoreFile /* 25 */:
                            onRestoreFile((SimpleRes) _Parcel.readTypedObject(data, SimpleRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onClearRecyclebin /* 26 */:
                            onClearRecyclebin((SimpleRes) _Parcel.readTypedObject(data, SimpleRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onGetRecyclebinList /* 27 */:
                            onGetRecyclebinList((RecyclebinListInfoRes) _Parcel.readTypedObject(data, RecyclebinListInfoRes.CREATOR));
                            reply.writeNoException();
                            return true;
                        default:
                            // Any code not listed falls back to Binder's own handling, which
                            // covers the descriptor query above and codes this interface does not
                            // define.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }
    }

    /**
     * Shared wire-format helpers. They are private, but Stub and Proxy can still call them because
     * all three types are nested in the same enclosing interface.
     */
    public static class _Parcel {
        /**
         * Reads one object written by writeTypedObject: the marker first, then the fields through
         * the creator.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero marker counts as present, although the writer only ever writes 1; when
            // it is 0, nothing more is read for this value.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * The flags go unchanged to the object's writeToParcel; every caller here passes 0.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                // The marker must come before the fields, because readTypedObject decides from it
                // whether to call the creator.
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            // Only the marker is written for null, so a null value takes one int in the parcel.
            parcel.writeInt(0);
        }

        /**
         * Writes a list in the layout that createTypedArrayList expects on the receiving side.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int flags) {
            if (list == null) {
                // -1 stands for a null list, while an empty list writes 0; the receiver can
                // therefore tell null apart from empty.
                parcel.writeInt(-1);
                return;
            }
            // The size is read once, so the list must not change while it is being written, or the
            // count and the elements written would disagree.
            int size = list.size();
            parcel.writeInt(size);
            // Each element gets its own presence marker, which lets null entries survive the round
            // trip.
            for (int index = 0; index < size; index++) {
                writeTypedObject(parcel, list.get(index), flags);
            }
        }
    }

    /**
     * The callbacks are declared alphabetically, not in code order. A new one needs an unused
     * transaction code, a Proxy method, a case in onTransact and an override in Default, or the
     * class will not compile or will not dispatch it.
     */
    void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException;

    /**
     * Receives the same ListInfoRes type as onGetFileList, onSearch and onStreamWithMediaType, but
     * through its own code, 22.
     */
    void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException;

    void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException;

    void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException;

    void onCopyFiles(FromToRes fromToRes) throws RemoteException;

    void onDeleteFiles(SimpleRes simpleRes) throws RemoteException;

    void onDiffWithCursor(DiffRes diffRes) throws RemoteException;

    /**
     * Delivered as code 21 with just an int and a string, not a result object; message may be
     * null.
     */
    void onException(int code, String message) throws RemoteException;

    void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) throws RemoteException;

    void onGetFileList(ListInfoRes listInfoRes) throws RemoteException;

    void onGetFileMeta(MetaRes metaRes) throws RemoteException;

    /**
     * list may be null when the sender passed null, and individual elements may be null as well.
     */
    void onGetFileTaskListFinished(List<FileTransferTask> list) throws RemoteException;

    void onGetQuota(QuotaRes quotaRes) throws RemoteException;

    void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException;

    void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException;

    /**
     * Delivered as code 1; accountInfo is null when the sender passed null.
     */
    void onLogin(PCSAccountInfo accountInfo) throws RemoteException;

    void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException;

    void onMoveFiles(FromToRes fromToRes) throws RemoteException;

    void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) throws RemoteException;

    void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) throws RemoteException;

    void onRenameFiles(FromToRes fromToRes) throws RemoteException;

    void onRestoreFile(SimpleRes simpleRes) throws RemoteException;

    void onSearch(ListInfoRes listInfoRes) throws RemoteException;

    void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException;

    void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException;

    void onTrashFile(SimpleRes simpleRes) throws RemoteException;

    /**
     * No-op implementation: every callback ignores its argument and returns. It extends neither
     * Binder nor Stub, so it cannot be registered to receive transactions from another process.
     */
    public static class Default implements IStorageEngineCallback {
        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onCheckCloudFilesExit(ListInfoRes listInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onClearRecyclebin(SimpleRes simpleRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onCloudMatch(FileInfoRes fileInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onCopyFiles(FromToRes fromToRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onDeleteFiles(SimpleRes simpleRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onDiffWithCursor(DiffRes diffRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onException(int code, String message) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetFileList(ListInfoRes listInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetFileMeta(MetaRes metaRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetFileTaskListFinished(List<FileTransferTask> list) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetQuota(QuotaRes quotaRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onGetUserInfo(UserInfoRes userInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onLogin(PCSAccountInfo accountInfo) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onMakeDir(FileInfoRes fileInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onMoveFiles(FromToRes fromToRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onRenameFiles(FromToRes fromToRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onRestoreFile(SimpleRes simpleRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onSearch(ListInfoRes listInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onStreamWithMediaType(ListInfoRes listInfoRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onThumbnail(ThumbnailRes thumbnailRes) throws RemoteException {
        }

        @Override // cn.dradaria.cloud.storage.common.IStorageEngineCallback
        public void onTrashFile(SimpleRes simpleRes) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Has no binder behind it, so code that asks this object for its binder gets null.
            return null;
        }
    }
}
