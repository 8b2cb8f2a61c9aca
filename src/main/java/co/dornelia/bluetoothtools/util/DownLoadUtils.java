/*
 * Starts one FileDownloader task that saves a URL to a path, optionally forcing a fresh download.
 * It turns the task's callbacks into DownLoadListener calls, with progress given as a whole
 * percent.
 */
package co.dornelia.bluetoothtools.util;

import android.content.Context;

import co.dornelia.bluetoothtools.listener.DownLoadListener;

import com.liulishuo.filedownloader.*;

public class DownLoadUtils {
    public static void download(Context context, String url, String path, boolean force, DownLoadListener listener) {
        FileDownloader.getImpl().create(url).setPath(path).setForceReDownload(force)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Long arithmetic keeps large byte counts from overflowing, and the max
                        // guards against a zero or unknown total. For example, 2500 of 5000 bytes
                        // gives 50.
                        listener.progress((int) (soFarBytes * 100L / Math.max(totalBytes, 1)));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) { listener.completed(task); }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) { listener.error(task, e); }
                }).start();
    }
}
