/*
 * Maps the download library's callback interfaces onto four abstract hooks for start, progress,
 * success and failure. It also lets a caller cancel through the handle the request returns. cancel
 * sets the cancelled flag and onFinished clears it, so the flag reflects only the run in progress.
 */
package com.talvinor.dcloud.util;

import java.io.File;

import org.xutils.common.Callback;

public abstract class DownloadCallback implements Callback.Cancelable, Callback.CommonCallback<File>, Callback.ProgressCallback<File> {

    private boolean cancelled = false;
    private Callback.Cancelable cancelable;

    /**
     * This must be given the handle the request returns; until then, cancel only sets the flag.
     */
    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onStarted() {
        doStarted();
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        doLoading(total, current, isDownloading);
    }

    @Override
    public void onSuccess(File result) {
        // Locking on the class object serializes success and failure handling across every
        // instance.
        synchronized (DownloadCallback.class) {
            doSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            doFailed();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadCallback.class) {
        }
    }

    @Override
    public void onFinished() {
        cancelled = false;
    }

    public abstract void doStarted();

    public abstract void doLoading(long total, long current, boolean isDownloading);

    public abstract void doSuccess(File result);

    public abstract void doFailed();
}
