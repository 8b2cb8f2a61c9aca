/*
 * Initializes the app: AppUtils receives the application context and FileDownloader is set up when
 * the process starts.
 */
package co.dornelia.bluetoothtools;

import android.app.Application;

import co.dornelia.bluetoothtools.util.AppUtils;

import com.liulishuo.filedownloader.FileDownloader;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        FileDownloader.setup(this);
    }
}
