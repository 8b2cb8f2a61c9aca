/*
 * Holds one static horizontal ProgressDialog. showHorizontalProgress creates and displays it,
 * setHorizontalProgress updates it, and cancelProgress closes it and forgets it.
 */
package co.dornelia.bluetoothtools.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {
    private static ProgressDialog dialog;

    public static void showHorizontalProgress(Context context, String title, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Requires a prior showHorizontalProgress, because cancelProgress leaves the field null.
     */
    public static void setHorizontalProgress(int progress) { dialog.setProgress(progress); }

    public static void cancelProgress() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
