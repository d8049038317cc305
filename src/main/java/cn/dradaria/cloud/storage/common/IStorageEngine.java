/*
 * Carries storage-engine calls across a process boundary: a Stub that a service subclasses to
 * receive calls, a Proxy that turns each call into a Binder transaction, and _Parcel helpers for
 * nullable parcelables. A Proxy call writes the interface token and the arguments into a pooled
 * Parcel and sends it under a fixed code. Stub.onTransact checks that token, reads the arguments
 * back in the same order and calls the implementation. Every call is two-way, so the caller blocks
 * until the implementation method returns. Only getStorageEngineVersion returns data in the reply;
 * every other result can reach the caller only through the callback binders sent with the
 * arguments.
 */
package cn.dradaria.cloud.storage.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;

import java.util.List;

/**
 * Binder interface of the storage engine service. The client side (CloudStorageEngine) calls it
 * through the Proxy; the service implements Stub. Results come back through the
 * IStorageEngineCallback or IFileTaskCallback passed with each call. Transaction codes and parcel
 * layout must match exactly on both sides of the process boundary.
 */
public interface IStorageEngine extends IInterface {
    /**
     * Interface token written first into every call parcel and checked by the receiving Stub. A
     * parcel that carries any other string is rejected by enforceInterface. The Stub also
     * registers itself under this key, which is how asInterface finds an instance living in the
     * same process.
     */
    String DESCRIPTOR = "cn.dradaria.cloud.storage.common.IStorageEngine";

    /**
     * Base class for the service side. A subclass implements the abstract interface methods and
     * hands itself out as an IBinder. When a call comes through a Proxy, onTransact and the
     * implementation method run on a binder thread of the service process, so calls from several
     * clients can run at the same time.
     */
    abstract class Stub extends Binder implements IStorageEngine {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Renumbering them
         * breaks peers built with the old numbering.
         */
        static final int TRANSACTION_loginPCS = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * FIRST_CALL_TRANSACTION is 1, so loginPCS travels as code 1, getQuota as 2 and
         * getRecyclebinList, the last one, as 41. Every code must stay within
         * FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION, or onTransact skips the token check and
         * reads the parcel from the wrong position.
         */
        static final int TRANSACTION_getQuota = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_updateQuota = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deleteFiles = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_makeDir = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getFileMeta = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getFileList = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * The paged listing calls use their own codes because onTransact picks a case, and with it
         * an argument layout, from the code alone. The parcel carries nothing else that tells the
         * two layouts apart.
         */
        static final int TRANSACTION_getFileListByPage = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_queryRemoteFileList = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_queryRemoteFileListByPage = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getMediaStreamList = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_moveFiles = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_renameFiles = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_copyFiles = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_thumbnail = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_diffWithCursor = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_addCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getCloudDownloadTaskList = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_queryCloudDownloadTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_queryCloudDownloadTaskProgress = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_cancelCloudDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getFileTaskList = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_downloadFile = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_uploadFile = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_cloudMatch = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_restartTask = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_removeTask = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_pauseAllTask = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_removeAllTask = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_restartAllTask = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_checkCloudFilesExit = (IBinder.FIRST_CALL_TRANSACTION + 32);
        /**
         * The only code whose reply holds a value after the exception header. Every other case
         * writes just the header.
         */
        static final int TRANSACTION_getStorageEngineVersion = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getUserInfo = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getFileListExByPage = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_trashFiles = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_restoreFiles = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_deleteFilesByFiledId = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_clearRecyclebin = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getRecyclebinList = (IBinder.FIRST_CALL_TRANSACTION + 40);

        /**
         * attachInterface stores this object and DESCRIPTOR on the binder. queryLocalInterface
         * then returns this object for that descriptor, so asInterface can give callers in the
         * same process the stub itself.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process the stub itself is returned, so calls skip parceling and run on
         * the caller's thread. Otherwise a Proxy marshals each call.
         */
        public static IStorageEngine asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy that wraps nothing, so callers must check the
            // result before making calls through it.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached owner only when the binder object lives in
            // this process. For a binder from another process it returns null, and control falls
            // through to the Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local owner that was registered under this descriptor
            // but does not implement this interface. Such an owner is wrapped in a Proxy instead
            // of being cast.
            if (((iin != null) && (iin instanceof IStorageEngine))) {
                return ((IStorageEngine) iin);
            }
            // A new Proxy is made on every call. It holds nothing but the binder, so several
            // Proxies over one binder act the same.
            return new IStorageEngine.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder. Sending it in a parcel therefore passes a reference to
            // this very object, and the receiving process wraps that reference in a Proxy.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION are sent without one, and reading a token from them would
            // consume bytes that are not there.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token and throws SecurityException if it differs from DESCRIPTOR. This
                // also advances the parcel past the token, so each case below starts reading at
                // the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
            // Answers the framework's descriptor query, which a remote caller sends when it asks a
            // binder for its interface descriptor. It writes DESCRIPTOR with no exception header,
            // because that query reads only the string.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Reads the nullable AuthReq that _Parcel.writeTypedObject wrote as a flag followed by
            // the fields, then reads the callback binder. The order must match Proxy.loginPCS
            // exactly. Otherwise the callback read would start inside the AuthReq bytes.
            case TRANSACTION_loginPCS: {
                AuthReq _arg0 = _Parcel.readTypedObject(data, AuthReq.CREATOR);
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.loginPCS(_arg0, _arg1);
                // writeNoException runs only after the implementation returns, so the Proxy's
                // transact stays blocked for the whole implementation call. If the implementation
                // throws first, this line is skipped and the exception ends onTransact.
                reply.writeNoException();
                return true;
            }
            // The parcel carries only the callback binder. IStorageEngineCallback.Stub.asInterface
            // turns it into the interface type before the implementation sees it.
            case TRANSACTION_getQuota: {
                IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getQuota(_arg0);
                reply.writeNoException();
                return true;
            }
            // Here the callback is read before the long, the reverse of most cases, where the
            // callback comes last. Proxy.updateQuota writes them in this same order.
            case TRANSACTION_updateQuota: {
                IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                long _arg1 = data.readLong();
                this.updateQuota(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // createStringArrayList reads the count-prefixed list that writeStringList produced. A
            // null list written by the Proxy comes out as null, and an empty one as an empty list,
            // so the implementation must accept both.
            case TRANSACTION_deleteFiles: {
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.deleteFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Reads a single path string. readString gives null when the Proxy wrote a null
            // string.
            case TRANSACTION_makeDir: {
                String _arg0 = data.readString();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.makeDir(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileMeta: {
                String _arg0 = data.readString();
                // Booleans cross as ints. The Proxy writes 1 for true and 0 for false, and any
                // non-zero int reads back as true.
                boolean _arg1 = data.readInt() != 0;
                IStorageEngineCallback _arg2 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getFileMeta(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // Reads three strings in the order path, sortBy, order, then the callback. All three
            // have the same wire type, so swapping two of them on only one side would exchange
            // their values with no error.
            case TRANSACTION_getFileList: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getFileList(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            // Uses the getFileList prefix, then a marker string and an int limit. The limit is
            // passed on exactly as read, with no range check here, so any bounds rest with the
            // implementation.
            case TRANSACTION_getFileListByPage: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                int _arg4 = data.readInt();
                IStorageEngineCallback _arg5 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getFileListByPage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            // Has the same wire layout as getFileList. The distinct code is all that sends the
            // call to queryRemoteFileList.
            case TRANSACTION_queryRemoteFileList: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.queryRemoteFileList(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            // Has the same layout as getFileListByPage. Only the code selects
            // queryRemoteFileListByPage.
            case TRANSACTION_queryRemoteFileListByPage: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                int _arg4 = data.readInt();
                IStorageEngineCallback _arg5 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.queryRemoteFileListByPage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            // Reads three ints in the order mediaType, start, limit. Because they share one wire
            // type, the order is the only thing that keeps them apart.
            case TRANSACTION_getMediaStreamList: {
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                IStorageEngineCallback _arg3 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getMediaStreamList(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_moveFiles: {
                // createTypedArrayList rebuilds each FromToInfo through its CREATOR, in the order
                // writeTypedList wrote them, so list order survives the call. A null list arrives
                // as null.
                List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.moveFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Uses the moveFiles layout. The code alone tells a rename from a move.
            case TRANSACTION_renameFiles: {
                List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.renameFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Uses the same FromToInfo list layout, routed to copyFiles by its code.
            case TRANSACTION_copyFiles: {
                List<FromToInfo> _arg0 = data.createTypedArrayList(FromToInfo.CREATOR);
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.copyFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Reads two strings (path, then key), then two int-encoded booleans: recursive before
            // hasDir.
            case TRANSACTION_search: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                boolean _arg2 = data.readInt() != 0;
                boolean _arg3 = data.readInt() != 0;
                IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.search(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            // Reads a path, then three ints in the order quality, width, height. Each int is
            // passed through exactly as read.
            case TRANSACTION_thumbnail: {
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.thumbnail(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            // Reads one cursor string, which is passed on unchanged, including null.
            case TRANSACTION_diffWithCursor: {
                String _arg0 = data.readString();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.diffWithCursor(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // The mixed layout is string, string, long, long, string, callback. Each read consumes
            // exactly what its matching write produced, so changing one field's type on one side
            // shifts every field after it.
            case TRANSACTION_addCloudDownloadTask: {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                long _arg2 = data.readLong();
                long _arg3 = data.readLong();
                String _arg4 = data.readString();
                IStorageEngineCallback _arg5 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.addCloudDownloadTask(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            // Reads three ints, then a boolean encoded as an int. The third int, asc, stays an int
            // on the wire, so values other than 0 and 1 reach the implementation as they are.
            case TRANSACTION_getCloudDownloadTaskList: {
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                boolean _arg3 = data.readInt() != 0;
                IStorageEngineCallback _arg4 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getCloudDownloadTaskList(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            // Reads a list of task id strings; a null list arrives as null.
            case TRANSACTION_queryCloudDownloadTaskStatus: {
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.queryCloudDownloadTaskStatus(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Uses the same list-then-callback layout as the status query, under its own code.
            case TRANSACTION_queryCloudDownloadTaskProgress: {
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.queryCloudDownloadTaskProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Reads a single task id string, then the callback.
            case TRANSACTION_cancelCloudDownloadTask: {
                String _arg0 = data.readString();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.cancelCloudDownloadTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // The only case that reads two callback binders, in fixed order: an
            // IStorageEngineCallback first, then an IFileTaskCallback. Each one is converted by
            // its own Stub.asInterface.
            case TRANSACTION_getFileTaskList: {
                IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.getFileTaskList(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadFile: {
                // Reads a typed list of FileTransferTask, then an IFileTaskCallback in place of
                // the general callback used by most other calls.
                List<FileTransferTask> _arg0 = data.createTypedArrayList(FileTransferTask.CREATOR);
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.downloadFile(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_uploadFile: {
                // Uses the downloadFile layout under the upload code.
                List<FileTransferTask> _arg0 = data.createTypedArrayList(FileTransferTask.CREATOR);
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.uploadFile(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cloudMatch: {
                // Reads one nullable FileTransferTask (a flag, then the fields when the flag is
                // set), then an int policy, then the general callback.
                FileTransferTask _arg0 = _Parcel.readTypedObject(data, FileTransferTask.CREATOR);
                int _arg1 = data.readInt();
                IStorageEngineCallback _arg2 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.cloudMatch(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pauseTask: {
                // Reads a single nullable task and the task callback. restartTask and removeTask
                // below use this same layout and differ only in code.
                FileTransferTask _arg0 = _Parcel.readTypedObject(data, FileTransferTask.CREATOR);
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.pauseTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restartTask: {
                FileTransferTask _arg0 = _Parcel.readTypedObject(data, FileTransferTask.CREATOR);
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.restartTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeTask: {
                FileTransferTask _arg0 = _Parcel.readTypedObject(data, FileTransferTask.CREATOR);
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.removeTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pauseAllTask: {
                // Reads an int task type and the task callback. removeAllTask and restartAllTask
                // share this layout.
                int _arg0 = data.readInt();
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.pauseAllTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeAllTask: {
                int _arg0 = data.readInt();
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.removeAllTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restartAllTask: {
                int _arg0 = data.readInt();
                IFileTaskCallback _arg1 = IFileTaskCallback.Stub.asInterface(data.readStrongBinder());
                this.restartAllTask(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkCloudFilesExit: {
                // Reads a list of path strings, then the callback.
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.checkCloudFilesExit(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getStorageEngineVersion: {
                // The result must be written after writeNoException, because the Proxy reads the
                // exception header first and the int after it.
                int _result = this.getStorageEngineVersion();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getUserInfo: {
                // The parcel carries only the callback binder.
                IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getUserInfo(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileListExByPage: {
                // Reads five strings in the order path, type, by, order, marker, then an int
                // limit, then the callback. This is the longest layout in the interface.
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                int _arg5 = data.readInt();
                IStorageEngineCallback _arg6 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getFileListExByPage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_trashFiles: {
                // Reads a list of path strings, then the callback.
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.trashFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restoreFiles: {
                // Reads a list of id strings; a null list arrives as null.
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.restoreFiles(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteFilesByFiledId: {
                // Uses the same id-list layout as restoreFiles, under its own code.
                List<String> _arg0 = data.createStringArrayList();
                IStorageEngineCallback _arg1 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.deleteFilesByFiledId(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_clearRecyclebin: {
                // The parcel carries only the callback binder.
                IStorageEngineCallback _arg0 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.clearRecyclebin(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRecyclebinList: {
                // Reads a marker string, then an int limit, then the callback.
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                IStorageEngineCallback _arg2 = IStorageEngineCallback.Stub.asInterface(data.readStrongBinder());
                this.getRecyclebinList(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            default: {
                // Any code not listed above goes to Binder.onTransact. It answers the remaining
                // system codes and returns false for the rest, and for a two-way call that false
                // becomes an error for the caller.
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. Each call
         * works only on its own pair of Parcels and on mRemote.
         */
        private static class Proxy implements IStorageEngine {
            /**
             * Assigned once in the constructor, and no shown code changes it after that.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy. Sending a Proxy inside another call
                // therefore passes on the original service reference.
                return mRemote;
            }

            /**
             * Returns the local constant without a round trip to the service.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void loginPCS(AuthReq authReq, IStorageEngineCallback callback) throws RemoteException {
                // Parcels come from a shared pool and must go back to it. The finally block
                // recycles both even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to be the first thing written, because Stub.onTransact reads
                    // it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the fields for a non-null AuthReq, or only 0 for null, so a
                    // null request reaches the service as null.
                    _Parcel.writeTypedObject(_data, authReq, 0);
                    // The callback crosses as its binder, and a null callback is written as a null
                    // binder. The service can only call back through this binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a two-way call. The thread waits until the service's
                    // onTransact has finished and filled the reply.
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_loginPCS, _data, _reply, 0);
                    // Rethrows an exception that the service side recorded in the reply. After
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token and the callback binder, under code 2.
             */
            @Override
            public void getQuota(IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getQuota, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateQuota(IStorageEngineCallback callback, long size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Written after the callback to match the read order of the updateQuota case.
                    // The long takes 8 bytes.
                    _data.writeLong(size);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_updateQuota, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a count of -1 and comes back as null on the
                    // service side.
                    _data.writeStringList(files);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_deleteFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void makeDir(String path, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null path is sent as a null string rather than an empty one.
                    _data.writeString(path);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_makeDir, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileMeta(String file, boolean showDirSize, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(file);
                    // Encoded as 1 or 0; the Stub treats any non-zero value as true.
                    _data.writeInt(showDirSize ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getFileMeta, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileList(String path, String sortBy, String order, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // path, sortBy and order must keep this order; the Stub reads three strings
                    // back positionally.
                    _data.writeString(path);
                    _data.writeString(sortBy);
                    _data.writeString(order);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileListByPage(String path, String sortBy, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(sortBy);
                    _data.writeString(order);
                    // marker and limit follow the three shared strings, as the matching onTransact
                    // case expects.
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getFileListByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryRemoteFileList(String path, String sortBy, String order, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as getFileList; the code written at transact is what routes it
                    // to queryRemoteFileList.
                    _data.writeString(path);
                    _data.writeString(sortBy);
                    _data.writeString(order);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_queryRemoteFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryRemoteFileListByPage(String path, String sortBy, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as getFileListByPage, sent under code 10.
                    _data.writeString(path);
                    _data.writeString(sortBy);
                    _data.writeString(order);
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_queryRemoteFileListByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getMediaStreamList(int mediaType, int start, int limit, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Three ints in the order mediaType, start, limit.
                    _data.writeInt(mediaType);
                    _data.writeInt(start);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getMediaStreamList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void moveFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each FromToInfo is written with a presence flag and its own writeToParcel,
                    // in list order.
                    _data.writeTypedList(listFromTo);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_moveFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renameFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same list layout as moveFiles, sent under code 13.
                    _data.writeTypedList(listFromTo);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_renameFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copyFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same list layout, sent under code 14.
                    _data.writeTypedList(listFromTo);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_copyFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void search(String path, String key, boolean recursive, boolean hasDir, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(key);
                    // recursive is written before hasDir; the Stub reads the two ints in that
                    // order.
                    _data.writeInt(recursive ? 1 : 0);
                    _data.writeInt(hasDir ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_search, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void thumbnail(String path, int quality, int width, int height, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // quality, width and height follow the path as three plain ints.
                    _data.writeInt(quality);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_thumbnail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void diffWithCursor(String cursor, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single cursor string, null allowed on the wire.
                    _data.writeString(cursor);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_diffWithCursor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCloudDownloadTask(String sourceUrl, String serverPath, long rateLimit, long timeout, String callbackUrl, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourceUrl);
                    _data.writeString(serverPath);
                    // rateLimit and timeout are written as longs in this order, and the Stub reads
                    // them back with readLong the same way.
                    _data.writeLong(rateLimit);
                    _data.writeLong(timeout);
                    // callbackUrl is a plain string argument and is separate from the callback
                    // binder written next.
                    _data.writeString(callbackUrl);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_addCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getCloudDownloadTaskList(int start, int limit, int asc, boolean needTaskInfo, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(start);
                    _data.writeInt(limit);
                    // asc is sent as a raw int, while needTaskInfo is reduced to 1 or 0.
                    _data.writeInt(asc);
                    _data.writeInt(needTaskInfo ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getCloudDownloadTaskList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskStatus(List<String> taskIdList, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Task ids as a count-prefixed string list.
                    _data.writeStringList(taskIdList);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_queryCloudDownloadTaskStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCloudDownloadTaskProgress(List<String> taskIdList, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the status query, sent under code 21.
                    _data.writeStringList(taskIdList);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_queryCloudDownloadTaskProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One task id string.
                    _data.writeString(taskId);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_cancelCloudDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The second binder goes after the first, matching the two reads in the
                    // getFileTaskList case.
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getFileTaskList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void downloadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each FileTransferTask is written with its presence flag and fields, in list
                    // order.
                    _data.writeTypedList(fileList);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_downloadFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as downloadFile, sent under code 25.
                    _data.writeTypedList(fileList);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_uploadFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cloudMatch(FileTransferTask fileInfo, int policy, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the null-aware helper, so a null task arrives at the service as null.
                    _Parcel.writeTypedObject(_data, fileInfo, 0);
                    _data.writeInt(policy);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_cloudMatch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same nullable-task layout; pauseTask, restartTask and removeTask differ only
                    // in the code.
                    _Parcel.writeTypedObject(_data, fileTask, 0);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_pauseTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fileTask, 0);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_restartTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, fileTask, 0);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_removeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The task type is sent as a raw int.
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_pauseAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_removeAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskType);
                    _data.writeStrongBinder(taskCallback != null ? taskCallback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_restartAllTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkCloudFilesExit(List<String> paths, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Paths as a count-prefixed string list.
                    _data.writeStringList(paths);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_checkCloudFilesExit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStorageEngineVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Declared outside the try so it can still be returned after the finally has
                // recycled the reply. The int is copied out before recycling, so it stays valid.
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the result comes back in the reply.
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getStorageEngineVersion, _data, _reply, 0);
                    // readException must come before readInt, because the reply starts with the
                    // exception header. Reading the int first would return the header instead of
                    // the version.
                    _reply.readException();
                    // A failed transact or a recorded exception throws before this line, so
                    // _result is assigned only from a successful reply.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getUserInfo(IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the callback binder, under code 35.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getFileListExByPage(String path, String type, String by, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Five strings in the order path, type, by, order, marker, then limit, the
                    // longest layout sent.
                    _data.writeString(path);
                    _data.writeString(type);
                    _data.writeString(by);
                    _data.writeString(order);
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getFileListExByPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trashFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Paths as a count-prefixed string list, under code 37.
                    _data.writeStringList(files);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_trashFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restoreFiles(List<String> fsIds, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Ids as a string list, under code 38.
                    _data.writeStringList(fsIds);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_restoreFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteFilesByFiledId(List<String> fsIds, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same id-list layout, under code 39.
                    _data.writeStringList(fsIds);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_deleteFilesByFiledId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearRecyclebin(IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the callback binder, under code 40.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_clearRecyclebin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getRecyclebinList(String marker, int limit, IStorageEngineCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A marker string and an int limit, under code 41.
                    _data.writeString(marker);
                    _data.writeInt(limit);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(IStorageEngine.Stub.TRANSACTION_getRecyclebinList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Null-aware parcel helpers. An int 0 means null; any other value means an object follows.
     */
    class _Parcel {
        /**
         * Writes the presence flag before the object's own fields. A non-null v must implement
         * Parcelable or the cast throws ClassCastException, and parcelableFlags is passed on to
         * writeToParcel unchanged.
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
            // Any non-zero flag counts as present, and the creator then reads the fields that
            // follow. Reader and writer must both use this helper pair, or the flag int is misread
            // as a field.
            if ((in.readInt() != 0)) {
                return c.createFromParcel(in);
            } else {
                // A 0 flag means nothing further was written for this object, so reading stops
                // here and the next argument starts right after the flag.
                return null;
            }
        }
    }

    /**
     * Code 1. Sends a nullable AuthReq and a callback; any result arrives only through the
     * callback.
     */
    void loginPCS(AuthReq authReq, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 2. Takes only the callback.
     */
    void getQuota(IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 3. The callback is sent before the long size.
     */
    void updateQuota(IStorageEngineCallback callback, long size) throws RemoteException;

    /**
     * Code 4. A null or empty list is passed through as is.
     */
    void deleteFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 5. A single path string.
     */
    void makeDir(String path, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 6. showDirSize crosses as 1 or 0.
     */
    void getFileMeta(String file, boolean showDirSize, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 7. The three strings are positional on the wire.
     */
    void getFileList(String path, String sortBy, String order, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 8. Adds marker and limit to the getFileList layout.
     */
    void getFileListByPage(String path, String sortBy, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 9. Same arguments as getFileList, routed by code.
     */
    void queryRemoteFileList(String path, String sortBy, String order, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 10. Same arguments as getFileListByPage.
     */
    void queryRemoteFileListByPage(String path, String sortBy, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 11. Three positional ints.
     */
    void getMediaStreamList(int mediaType, int start, int limit, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 12. List order is kept across the call.
     */
    void moveFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 13. Same layout as moveFiles.
     */
    void renameFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 14. Same layout as moveFiles.
     */
    void copyFiles(List<FromToInfo> listFromTo, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 15. recursive goes before hasDir on the wire.
     */
    void search(String path, String key, boolean recursive, boolean hasDir, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 16. A path plus three positional ints.
     */
    void thumbnail(String path, int quality, int width, int height, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 17. A single cursor string.
     */
    void diffWithCursor(String cursor, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 18. The mixed string and long layout, where a type change on one side shifts all later
     * fields.
     */
    void addCloudDownloadTask(String sourceUrl, String serverPath, long rateLimit, long timeout, String callbackUrl, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 19. asc is an int, needTaskInfo a boolean sent as 1 or 0.
     */
    void getCloudDownloadTaskList(int start, int limit, int asc, boolean needTaskInfo, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 20. Task ids as a string list.
     */
    void queryCloudDownloadTaskStatus(List<String> taskIdList, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 21. Same layout as the status query.
     */
    void queryCloudDownloadTaskProgress(List<String> taskIdList, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 22. A single task id.
     */
    void cancelCloudDownloadTask(String taskId, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 23. The only call that carries two callbacks, the general one first.
     */
    void getFileTaskList(IStorageEngineCallback callback, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 24. Task list plus the task callback.
     */
    void downloadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 25. Same layout as downloadFile.
     */
    void uploadFile(List<FileTransferTask> fileList, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 26. A nullable task, an int policy and the general callback.
     */
    void cloudMatch(FileTransferTask fileInfo, int policy, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 27. A nullable task and the task callback.
     */
    void pauseTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 28. Same layout as pauseTask.
     */
    void restartTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 29. Same layout as pauseTask.
     */
    void removeTask(FileTransferTask fileTask, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 30. An int task type and the task callback.
     */
    void pauseAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 31. Same layout as pauseAllTask.
     */
    void removeAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 32. Same layout as pauseAllTask.
     */
    void restartAllTask(int taskType, IFileTaskCallback taskCallback) throws RemoteException;

    /**
     * Code 33. Paths as a string list.
     */
    void checkCloudFilesExit(List<String> paths, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 34. The only method whose value comes back in the reply itself.
     */
    int getStorageEngineVersion() throws RemoteException;

    /**
     * Code 35. Takes only the callback.
     */
    void getUserInfo(IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 36. Five positional strings and an int limit.
     */
    void getFileListExByPage(String path, String type, String by, String order, String marker, int limit, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 37. Paths as a string list.
     */
    void trashFiles(List<String> files, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 38. Ids as a string list.
     */
    void restoreFiles(List<String> fsIds, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 39. Same layout as restoreFiles.
     */
    void deleteFilesByFiledId(List<String> fsIds, IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 40. Takes only the callback.
     */
    void clearRecyclebin(IStorageEngineCallback callback) throws RemoteException;

    /**
     * Code 41, the highest code in use. A marker string and an int limit.
     */
    void getRecyclebinList(String marker, int limit, IStorageEngineCallback callback) throws RemoteException;
}
