/*
 * Writes debug messages to logcat under one fixed tag.
 */
package co.dornelia.bluetoothtools.util;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) { Log.d("BluetoothTools", msg); }
}
