/*
 * Client-side front end for a storage service reached over IPC. Each public operation wraps its
 * arguments in a Runnable handed to summitTask. When that Runnable runs, it fetches the
 * IStorageEngine proxy through getService() and calls the matching remote method. Results return
 * through an anonymous StorageEngineCallback whose one overridden hook forwards the value to the
 * caller's SimpleListener.onComplete; transfer operations instead pass a FileTaskCallbackIml
 * wrapper, cached per ProgressListener in mListenerMap. Instances are shared per StorageEngineType
 * through a static map: get() raises a reference count, and close() lowers it, tearing down the
 * IPC client and clearing the wrapper cache only at zero.
 */
package cn.dradaria.cloud.storage.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Built only through get(), because the constructor is private. Callers obtain one instance per
 * engine type and must pair each get() with exactly one close(), or the IPC client is either torn
 * down early or never torn down.
 */
public class CloudStorageEngine extends IPCClient<IStorageEngine> implements CloudStorage {
    private static final String TAG = "CloudStorageEngine";
    public static final String ACTION = "nubia.cloud.action.StorageManager";

    /**
     * Action of the intent built in switchToTransferPage. It is paired with AppPackageName, so
     * only an activity inside that one package can match it.
     */
    private static final String TRANSFER_MANAGE_ACTION = "nubia.cloud.action.TransferManager";
    /**
     * Package set on the transfer-page intent. It limits intent resolution to this single
     * application, so no other app's activity can answer the action.
     */
    public static final String AppPackageName = "com.talletia.cloud";

    /**
     * One shared engine per StorageEngineType. It is read and written only while holding the
     * CloudStorageEngine.class lock in get(). close() never removes an entry, so after the count
     * reaches 0 a later get() for that type returns the same object and raises its count from 0 to
     * 1 again.
     */
    private static Map<StorageEngineType, CloudStorageEngine> sInstances = new HashMap<StorageEngineType, CloudStorageEngine>();

    /**
     * Cache from a caller's progress listener to the wrapper that is passed across IPC, so
     * repeated transfer calls with the same listener reuse one wrapper object. HashMap lookup
     * relies on the listener's equals and hashCode. The map is guarded by this object's monitor,
     * both in convertFileTaskCallback and in close().
     */
    private final Map<ProgressListener<FileTransferTask>, FileTaskCallbackIml> mListenerMap = new HashMap<ProgressListener<FileTransferTask>, FileTaskCallbackIml>();
    private final Context mContext;
    /**
     * Number of get() calls not yet matched by a close(). It is changed only inside the class-wide
     * lock, so get() and close() calls on engines of different types also wait for one another.
     */
    private final AtomicInteger mReferenceCount;

    /**
     * Private so that every instance is created by get(), which registers it in sInstances. The
     * handler built here is what receives the engine type. The count starts at 0, and get() raises
     * it to 1 right after construction.
     */
    private CloudStorageEngine(Context context, StorageEngineType type) {
        super(context, new IStorageEngineHandler(context, type));
        mContext = context;
        mReferenceCount = new AtomicInteger(0);
        // Runs once for each new instance, that is, once per engine type under normal use, using
        // the context from the first get() for that type.
        LogUtil.initLogSwitch(context);
    }

    /**
     * Catch handler for most of the queued operations. It logs at warning level with a fixed
     * message, whatever the exception type is. It does not call the listener, so a caller whose
     * task fails here never receives onComplete.
     */
    private void showError(Exception e) {
        LogUtil.w(TAG, "error code is -3002 exception is remote exception", e);
    }

    /**
     * 按类型获取CloudStorage的实例，同一类型共用一个实例，每次获取都会增加引用计数
     */
    static CloudStorageEngine get(Context context, StorageEngineType type) {
        // Lookup, creation and the count increment all happen inside one class-level lock. Two
        // threads asking for the same type therefore cannot both create an instance, and neither
        // can lose the other's increment.
        CloudStorageEngine instance = null;
        synchronized (CloudStorageEngine.class) {
            instance = sInstances.get(type);
            if (instance == null) {
                synchronized (CloudStorageEngine.class) {
                    instance = sInstances.get(type);
                    if (instance == null) {
                        // The context from the first caller of a type is the one kept. Later
                        // callers that pass another context get this same instance, and their
                        // context is not used for anything.
                        instance = new CloudStorageEngine(context, type);
                        sInstances.put(type, instance);
                    }
                }
            }
            // Every call counts, including the one that created the instance. For example, a new
            // type goes from 0 to 1 here, and a second get() makes it 2, so close() must run twice
            // before teardown happens.
            instance.mReferenceCount.getAndIncrement();
            // The package name logged comes from the stored context, not from the caller's
            // context.
            LogUtil.d(TAG, "get CloudStorage from:" + instance.mContext.getPackageName()
                    + " reference:" + instance.mReferenceCount.get() + " type:" + type);
        }
        return instance;
    }

    /**
     * Decrement and teardown take the same class-wide lock as get(). A get() racing with the final
     * close() either runs first, so the count never reaches 0, or runs after super.close() and
     * receives the same instance again.
     */
    @Override
    public void close() {
        // The reference count is decremented once, and the branch taken depends on the new value.
        // super.close() runs when the count drops to 0. An extra close() that would take it below 0
        // is undone. For example, after two get() calls the count is 2: the first close leaves 1,
        // and the second leaves 0 and reaches super.close().
        int reference;
        synchronized (CloudStorageEngine.class) {
            reference = mReferenceCount.decrementAndGet();
            if (reference == 0) {
                super.close();
            } else if (reference < 0) {
                // Puts the count back to 0, so an extra close() cannot leave it negative and make
                // a later get()/close() pair skip teardown. For example, with the count at 0, a
                // stray close() gives -1, and this line restores 0.
                mReferenceCount.getAndIncrement();
            }
        }
        LogUtil.d(TAG, "close CloudStorage from:" + mContext.getPackageName() + " reference:"
                + mReferenceCount.get());
        // The listener map is cleared only when the last holder closes, under this object's
        // monitor, and the next transfer call builds new wrappers. The map field is final and set
        // at construction, so it is never null here.
        if (mListenerMap != null && reference == 0) {
            synchronized (this) {
                mListenerMap.clear();
            }
        }
    }

    /**
     * 进行鉴权，返回账户信息
     * @param authReq
     * @param listener
     */
    @Override
    public void loginPCS(final AuthReq authReq, final SimpleListener<PCSAccountInfo> listener) {
        // The remote call is made inside the Runnable given to summitTask, not on this line. The
        // result reaches the caller only through listener.onComplete.
        summitTask(new Runnable() {
            @Override
            public void run() {
                // If getService() or the remote call throws, the catch below neither logs nor
                // calls the listener. A caller waiting for the account info then gets no answer at
                // all.
                try {
                    IStorageEngine service = getService();
                    // The anonymous callback overrides only onLogin. The same listener is given to
                    // the StorageEngineCallback constructor and completed inside the override.
                    service.loginPCS(authReq, new StorageEngineCallback(listener) {

                        @Override
                        public void onLogin(PCSAccountInfo authInfo) {
                            listener.onComplete(authInfo);
                        }
                    });
                } catch (final Exception e) {
                    // 鉴权异常不做提示
                }
            }
        });
    }

    /**
     * 获取所有空间的大小，已使用的大小
     * @param listener
     */
    @Override
    public void getQuota(final SimpleListener<QuotaRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // getService() is fetched inside the task every time rather than kept in a
                    // field, so each operation uses the service as it stands when the task runs.
                    // The same holds for every queued method below.
                    IStorageEngine service = getService();
                    service.getQuota(new StorageEngineCallback(listener) {

                        @Override
                        public void onGetQuota(QuotaRes quotaRes) {
                            // onComplete is wrapped so that an exception thrown by the caller's
                            // listener is printed here instead of escaping the callback. getQuota
                            // and updateQuota are the only operations that guard the listener this
                            // way.
                            try {
                                listener.onComplete(quotaRes);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Only logged. If getService() or the remote call throws, the listener
                    // receives no onComplete.
                    showError(e);
                }
            }
        });
    }

    /**
     * 对可用容量申请更新
     * @param listener
     * @param size 需要申请的可用容量大小
     */
    @Override
    public void updateQuota(final SimpleListener<QuotaRes> listener, final long size) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same flow as getQuota, except that the requested size is passed after the
                    // callback. The result arrives through the same onGetQuota hook, so one
                    // listener type serves both methods.
                    service.updateQuota(new StorageEngineCallback(listener) {

                        @Override
                        public void onGetQuota(QuotaRes quotaRes) {
                            try {
                                listener.onComplete(quotaRes);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, size);
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件删除，支持批量文件同时删除
     * @param files               需要删除的文件路径（file路径）
     * @param listener
     */
    @Override
    public void deleteFiles(final List<String> files,
            final SimpleListener<SimpleRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The whole path list goes to the service in one remote call. Its contents are
                    // not checked or split here, so an empty list is sent as it is.
                    service.deleteFiles(files, new StorageEngineCallback(listener) {

                        @Override
                        public void onDeleteFiles(SimpleRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 创建文件（夹）目录
     * @param path                文件(夹)路径
     * @param listener
     */
    @Override
    public void makeDir(final String path,
            final SimpleListener<FileInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The created directory's info returns as a FileInfoRes through onMakeDir.
                    service.makeDir(path, new StorageEngineCallback(listener) {

                        @Override
                        public void onMakeDir(FileInfoRes fileInfoRes) {
                            listener.onComplete(fileInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件信息列表,文件元信息
     * @param file
     * @param showDirSize         是否获取文件夹的大小(true:是,false:否)
     * @param listener
     */
    @Override
    public void getFileMeta(final String file, final boolean showDirSize,
            final SimpleListener<MetaRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // showDirSize is passed through unchanged. The result is a MetaRes delivered
                    // through onGetFileMeta.
                    service.getFileMeta(file, showDirSize, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileMeta(MetaRes metaRes) {
                            listener.onComplete(metaRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件（包括文件夹)列表获取
     * @param path                需要查询的文件(夹)全路径
     * @param sortBy              用于排序的属性
     * @param order               升序还是降序
     * @param listener
     */
    @Override
    public void getFileList(final String path, final String sortBy,
            final String order, final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // getFileList, the paged variants, queryRemoteFileList, getMediaStreamList and
                    // getFileListExByPage all report through the onGetFileList hook. Each request
                    // builds its own callback instance, bound to its own listener.
                    service.getFileList(path, sortBy, order, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void getFileListByPage(final String path, final String sortBy, final String order,
            final String marker, final int limit, final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // marker and limit are passed through without checks, so a limit of zero or
                    // below reaches the service unchanged.
                    service.getFileListByPage(path, sortBy, order, marker, limit, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });

    }

    /**
     *
     * @param path                需要查询的文件(夹)全路径
     * @param sortBy              用于排序的属性
     * @param order               升序还是降序
     * @param listener
     */
    @Override
    public void queryRemoteFileList(final String path, final String sortBy,
            final String order, final SimpleListener<ListInfoRes> listener) {
        // Logged once before queueing and again inside the task. The two entries show the gap
        // between the request and its execution.
        LogUtil.d(TAG, "queryRemoteFileList() path=:" + path);
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(TAG, "queryRemoteFileList() run() path=" + path);
                    IStorageEngine service = getService();
                    // Same arguments and callback hook as getFileList, but the call goes to the
                    // service's queryRemoteFileList method instead.
                    service.queryRemoteFileList(path, sortBy, order, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            LogUtil.d(TAG, "queryRemoteFileList() onGetFileList() path=:" + path);
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });

    }

    @Override
    public void queryRemoteFileListByPage(final String path, final String sortBy, final String order,
            final String marker, final int limit, final SimpleListener<ListInfoRes> listener) {
        LogUtil.d_tag(TAG, "queryRemoteFileList() path=:" + path);
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "queryRemoteFileList() run() path=" + path);
                    // getService() is called once for this log line and once more below for the
                    // actual remote call.
                    LogUtil.d_tag(TAG, "queryRemoteFileList() run() getService()=" + getService());
                    IStorageEngine service = getService();
                    // Paged form of queryRemoteFileList. marker and limit are forwarded as given,
                    // and the result comes back through onGetFileList.
                    service.queryRemoteFileListByPage(path, sortBy, order, marker, limit, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            LogUtil.d(TAG, "queryRemoteFileList() onGetFileList() path=:" + path);
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void getMediaStreamList(final MediaType type, final int start, final int limit,
            final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // type.intValue() runs inside the task, so a null type throws there, is caught
                    // below and is only logged through showError.
                    service.getMediaStreamList(type.intValue(), start, limit, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }

            }
        });

    }

    /**
     * 移动文件从源路径到目标路径
     * @param listFromTo
     * @param listener
     */
    @Override
    public void moveFiles(final List<FromToInfo> listFromTo,
            final SimpleListener<FromToRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // moveFiles, renameFiles and copyFiles take the same List<FromToInfo>. Each
                    // reports through its own hook: onMoveFiles, onRenameFiles or onCopyFiles.
                    service.moveFiles(listFromTo, new StorageEngineCallback(listener) {

                        @Override
                        public void onMoveFiles(FromToRes fromToRes) {
                            listener.onComplete(fromToRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件、目录重命名
     * @param listFromTo
     * @param listener
     */
    @Override
    public void renameFiles(final List<FromToInfo> listFromTo,
            final SimpleListener<FromToRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The list is sent as given. The result is a FromToRes delivered through
                    // onRenameFiles.
                    service.renameFiles(listFromTo, new StorageEngineCallback(listener) {

                        @Override
                        public void onRenameFiles(FromToRes fromToRes) {
                            listener.onComplete(fromToRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件、目录复制，从源到目标
     * @param listFromTo
     * @param listener
     */
    @Override
    public void copyFiles(final List<FromToInfo> listFromTo,
            final SimpleListener<FromToRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The result is a FromToRes delivered through onCopyFiles, forwarded unchanged
                    // to the listener.
                    service.copyFiles(listFromTo, new StorageEngineCallback(listener) {

                        @Override
                        public void onCopyFiles(FromToRes fromToRes) {
                            listener.onComplete(fromToRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 文件（包括文件夹)搜索
     * @param path                需要搜索的路径
     * @param key                 搜索时使用的key值
     * @param recursive           是否要递归下去搜索（true:是，false:否)
     * @param hasDir              结果是否包含文件夹（true:是，false:否)
     * @param listener
     */
    @Override
    public void search(final String path, final String key, final boolean recursive,
            final boolean hasDir, final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // path and key go to the service as given. recursive and hasDir are passed
                    // through with no defaults applied here.
                    service.search(path, key, recursive, hasDir, new StorageEngineCallback(listener) {

                        @Override
                        public void onSearch(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 获取文件缩略图
     * @param path                文件路径
     * @param quality             需要的图片质量
     * @param width               需要的缩略图大小（宽）
     * @param height              需要的缩略图大小(高）
     * @param listener
     */
    @Override
    public void thumbnail(final String path, final int quality, final int width,
            final int height, final SimpleListener<ThumbnailRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // quality, width and height are forwarded without range checks. The image
                    // result arrives as a ThumbnailRes through onThumbnail.
                    service.thumbnail(path, quality, width, height, new StorageEngineCallback(listener) {

                        @Override
                        public void onThumbnail(ThumbnailRes thumbnailRes) {
                            listener.onComplete(thumbnailRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * 根据cursor获取文件变更
     * @param cursor
     * @param listener
     */
    @Override
    public void diffWithCursor(final String cursor, final SimpleListener<DiffRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The cursor string is passed through unchanged. This class keeps no cursor
                    // between calls, so the caller must carry the one from the previous DiffRes.
                    service.diffWithCursor(cursor, new StorageEngineCallback(listener) {

                        @Override
                        public void onDiffWithCursor(DiffRes diffRes) {
                            listener.onComplete(diffRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });

    }

    @Override
    public void addCloudDownloadTask(final String sourceUrl,
            final String severPath, final long rateLimit,
            final long timeout, final String callbackUrl,
            final SimpleListener<CloudDownloadRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // rateLimit and timeout are longs passed without range checks, together with
                    // the URLs and server path. The result is a CloudDownloadRes through
                    // onAddCloudDownloadTask.
                    service.addCloudDownloadTask(sourceUrl, severPath, rateLimit, timeout, callbackUrl, new StorageEngineCallback(listener) {

                        @Override
                        public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {
                            listener.onComplete(cloudDownloadRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void getCloudDownloadTaskList(final int start,
            final int limit, final int asc,
            final boolean needTaskInfo,
            final SimpleListener<CloudDownloadListRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // asc is an int here, not a boolean, and is forwarded as given along with
                    // start, limit and needTaskInfo.
                    service.getCloudDownloadTaskList(start, limit, asc,
                            needTaskInfo, new StorageEngineCallback(listener) {

                                @Override
                                public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) {
                                    listener.onComplete(cloudDownloadListRes);
                                }
                            });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void queryCloudDownloadTaskStatus(
            final List<String> taskIdList,
            final SimpleListener<CloudDownloadQueryStatusRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The task id list is sent in one call. Statuses return together as a
                    // CloudDownloadQueryStatusRes.
                    service.queryCloudDownloadTaskStatus(taskIdList,
                            new StorageEngineCallback(listener) {

                                @Override
                                public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) {
                                    listener.onComplete(cloudDownloadQueryStatusRes);
                                }
                            });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void queryCloudDownloadTaskProgress(
            final List<String> taskIdList,
            final SimpleListener<CloudDownloadQueryProgressRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same shape as the status query, but the call goes to a different remote
                    // method and returns a CloudDownloadQueryProgressRes.
                    service.queryCloudDownloadTaskProgress(taskIdList,
                            new StorageEngineCallback(listener) {

                                @Override
                                public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) {
                                    listener.onComplete(cloudDownloadQueryProgressRes);
                                }
                            });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void cancelCloudDownloadTask(final String taskId,
            final SimpleListener<CloudDownloadRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // A single task id is sent. The cancel result reuses the CloudDownloadRes type
                    // that is also returned when a task is added.
                    service.cancelCloudDownloadTask(taskId,
                            new StorageEngineCallback(listener) {

                                @Override
                                public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {
                                    listener.onComplete(cloudDownloadRes);
                                }
                            });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });

    }


    /**
     * Two callbacks reach the service. The StorageEngineCallback delivers the task list through
     * onGetFileTaskListFinished, and the wrapper for fileTaskListener is passed as the second
     * argument.
     */
    @Override
    public void getFileTaskList(final SimpleListener<List<FileTransferTask>> listener,
            final ProgressListener<FileTransferTask> fileTaskListener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // convertFileTaskCallback is evaluated inside the task, before the remote
                    // call, so the wrapper is looked up or created on the task's thread while
                    // holding this object's monitor.
                    service.getFileTaskList(new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileTaskListFinished(List<FileTransferTask> tasks) {
                            listener.onComplete(tasks);
                        }
                    }, convertFileTaskCallback(fileTaskListener));
                } catch (Exception e) {
                    // Failures here and in the other transfer operations are only printed as a
                    // stack trace. They are not passed to showError, and the listeners are not
                    // called.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 发起文件后台下载
     * @param fileList
     * @param callback
     */
    @Override
    public void downloadFile(final List<FileTransferTask> fileList,
            final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // A null callback gives a null wrapper from convertFileTaskCallback, and that
                    // null is passed to the service as it is.
                    service.downloadFile(fileList,convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 发起上传后台附件任务
     * @param fileList
     * @param callback
     */
    @Override
    public void uploadFile(final List<FileTransferTask> fileList,
            final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The cached wrapper is reused when the same ProgressListener was passed
                    // before, so uploads and downloads that share one listener also share one
                    // wrapper.
                    service.uploadFile(fileList,convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void cloudMatch(final FileTransferTask fileInfo, final FileTransferTask.UpDownloadPolicy upPolicy,
            final SimpleListener<FileInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // upPolicy is converted with intValue() inside the task. A null policy throws
                    // there and ends in showError, and the listener is not called.
                    service.cloudMatch(fileInfo, upPolicy.intValue(), new StorageEngineCallback(listener) {

                        @Override
                        public void onCloudMatch(FileInfoRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });

    }

    /**
     * 暂停传输的任务
     * @param fileTask
     * @param callback
     */
    @Override
    public void pauseTask(final FileTransferTask fileTask,
            final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // pauseTask, restartTask and removeTask each act on one task and pass the
                    // shared wrapper for the given callback.
                    service.pauseTask(fileTask,convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void restartTask(final FileTransferTask fileTask,
            final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same pattern as pauseTask. Only the remote method differs.
                    service.restartTask(fileTask,convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void removeTask(final FileTransferTask fileTask,
            final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same pattern as pauseTask. The wrapper entry for the callback stays in
                    // mListenerMap after the task is removed.
                    service.removeTask(fileTask,convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 暂停指定类型的全部传输任务
     * @param type
     * @param callback
     */
    @Override
    public void pauseAllTask(final FileTaskType type, final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // type.intValue() chooses the task category sent to the service. A null type
                    // throws inside the try and is only printed.
                    service.pauseAllTask(type.intValue(), convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void removeAllTask(final FileTaskType type, final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same flow as pauseAllTask, calling the service's removeAllTask method.
                    service.removeAllTask(type.intValue(), convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void restartAllTask(final FileTaskType type, final ProgressListener<FileTransferTask> callback) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Same flow as pauseAllTask, calling the service's restartAllTask method.
                    service.restartAllTask(type.intValue(), convertFileTaskCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换到文件传输界面
     * @param context       启动activity需要用Activity中对应的activity，所以提供此参数
     * @param requestCode
     * @return true 启动成功
     */
    @Override
    public boolean switchToTransferPage(Activity context, int requestCode) {
        // Runs on the caller's thread, unlike the queued operations, and makes no call to the
        // storage service.
        Intent intent = new Intent(TRANSFER_MANAGE_ACTION);
        // Setting the package restricts resolution to that package. If no activity there matches
        // the action, startActivityForResult throws and the method returns false.
        intent.setPackage(AppPackageName);
        try {
            // The result comes back to this Activity's onActivityResult, tagged with requestCode.
            context.startActivityForResult(intent, requestCode);
            // true means only that the start request did not throw. It says nothing about what the
            // opened page does.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the single wrapper for a given listener, creating and caching it on first use. The
     * method is synchronized on this, the same monitor close() takes before clearing the map, so
     * no wrapper is added in the middle of a clear. Entries stay until the count reaches 0 in
     * close(). A null listener returns null and is logged only when LogUtil.DEBUG is set.
     */
    private synchronized FileTaskCallbackIml convertFileTaskCallback(ProgressListener<FileTransferTask> listener) {
        FileTaskCallbackIml callbackiml = null;
        if (listener != null) {
            // The check and the put form one step because the whole method holds the monitor. Two
            // threads with equal listeners therefore get the same wrapper.
            if( mListenerMap.containsKey(listener)){
                callbackiml = mListenerMap.get(listener);
            } else {
                callbackiml = new FileTaskCallbackIml(listener);
                mListenerMap.put(listener, callbackiml);
            }
        } else if (LogUtil.DEBUG) {
            LogUtil.e("listener is null");
        }
        return callbackiml;
    }

    @Override
    public void checkCloudFilesExit(final List<String> pathsCheck,
            final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The result is a ListInfoRes through onCheckCloudFilesExit. Errors are
                    // printed as a stack trace rather than passed to showError.
                    service.checkCloudFilesExit(pathsCheck, new StorageEngineCallback(
                            listener) {

                        @Override
                        public void onCheckCloudFilesExit(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Synchronous: it calls the service on the caller's thread and returns the value directly.
     * Only RemoteException is caught and mapped to -1. Any other exception from getService() or
     * the call reaches the caller.
     */
    @Override
    public int getStorageEngineVersion() {
        try {
            return getService().getStorageEngineVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void getUserInfo(final SimpleListener<UserInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // No input besides the callback. The UserInfoRes returns through
                    // onGetUserInfo.
                    service.getUserInfo(new StorageEngineCallback(listener) {

                        @Override
                        public void onGetUserInfo(UserInfoRes userInfo) {
                            listener.onComplete(userInfo);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void getFileListExByPage(final String path, final String type,
            final String by, final String order, final String marker,
            final int limit, final SimpleListener<ListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Like getFileListByPage, but with an extra type argument before the sort key
                    // by. All values are forwarded unchanged, and the result uses onGetFileList.
                    service.getFileListExByPage(path, type, by, order, marker, limit,
                            new StorageEngineCallback(listener) {

                        @Override
                        public void onGetFileList(ListInfoRes listInfoRes) {
                            listener.onComplete(listInfoRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }

            }
        });
    }

    @Override
    public void trashFiles(final List<String> fileList, final SimpleListener<SimpleRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // The list goes over in one call. The result is a SimpleRes through
                    // onTrashFile.
                    service.trashFiles(fileList, new StorageEngineCallback(listener) {

                        @Override
                        public void onTrashFile(SimpleRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void restoreFiles(final List<String> fileList, final SimpleListener<SimpleRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Counterpart of trashFiles with the same shape. The result arrives through
                    // onRestoreFile.
                    service.restoreFiles(fileList, new StorageEngineCallback(listener) {

                        @Override
                        public void onRestoreFile(SimpleRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void deleteFilesByFiledId(final List<String> fieldList, final SimpleListener<SimpleRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Shares the onDeleteFiles hook with deleteFiles. The two differ only in which
                    // remote method receives the list.
                    service.deleteFilesByFiledId(fieldList, new StorageEngineCallback(listener) {

                        @Override
                        public void onDeleteFiles(SimpleRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void clearRecyclebin(final SimpleListener<SimpleRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // Takes no arguments besides the callback. The outcome is a SimpleRes through
                    // onClearRecyclebin.
                    service.clearRecyclebin(new StorageEngineCallback(listener) {

                        @Override
                        public void onClearRecyclebin(SimpleRes simpleRes) {
                            listener.onComplete(simpleRes);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

    @Override
    public void getRecyclebinList(final String marker, final int limit,
            final SimpleListener<RecyclebinListInfoRes> listener) {
        summitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    IStorageEngine service = getService();
                    // marker and limit are forwarded unchanged, as in the other paged calls. The
                    // result type is RecyclebinListInfoRes.
                    service.getRecyclebinList(marker, limit, new StorageEngineCallback(listener) {

                        @Override
                        public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinList) {
                            listener.onComplete(recyclebinList);
                        }
                    });
                } catch (final Exception e) {
                    showError(e);
                }
            }
        });
    }

}
