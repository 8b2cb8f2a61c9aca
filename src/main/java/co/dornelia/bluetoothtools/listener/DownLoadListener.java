/*
 * Callbacks that DownLoadUtils forwards a download to: whole-percent progress, then either
 * completion or the error.
 */
package co.dornelia.bluetoothtools.listener;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownLoadListener {
    void progress(int progress);

    void completed(BaseDownloadTask task);

    void error(BaseDownloadTask task, Throwable e);
}
