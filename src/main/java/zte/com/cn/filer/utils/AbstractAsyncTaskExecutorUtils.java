package zte.com.cn.filer.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A reusable AsyncTask-like helper on its own small thread pool: execute(params) runs
 * onPreExecute on the caller's thread, doInBackground on the pool and onPostExecute (or
 * onCancelled, after release()) on the main thread. The same object may be executed again after
 * each run or after release().
 */
public abstract class AbstractAsyncTaskExecutorUtils<Params, Progress, Result> {
    private static final String TAG = "AbstractAsyncTaskExecutorUtils";

    private final int mPoolSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;
    private Future<?> mFuture;
    private volatile Run mCurrent;

    private static final class Run {
        volatile boolean cancelled;
    }

    public AbstractAsyncTaskExecutorUtils(int poolSize) {
        mPoolSize = poolSize > 0 ? poolSize : 1;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        Run run = mCurrent;
        return run != null && run.cancelled;
    }

    public synchronized void execute(final Params params) {
        final Run run = new Run();
        mCurrent = run;
        onPreExecute();
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(mPoolSize);
        }
        mFuture = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                if (!run.cancelled) {
                    try {
                        result = doInBackground(params);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "doInBackground failed", e);
                    }
                }
                final Result done = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run.cancelled) {
                            onCancelled(done);
                        } else if (run == mCurrent) {
                            onPostExecute(done);
                        }
                    }
                });
            }
        });
    }

    /** Cancels the run in progress (its result goes to onCancelled) and frees the pool's threads. */
    public synchronized void release() {
        Run run = mCurrent;
        if (run != null) {
            run.cancelled = true;
        }
        // A queued or running task still finishes and reports to onCancelled.
        mFuture = null;
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
}
