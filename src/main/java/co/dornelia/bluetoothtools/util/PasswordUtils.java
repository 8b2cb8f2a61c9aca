/*
 * Reads and writes plain text on the system clipboard; the getter never returns null.
 */
package co.dornelia.bluetoothtools.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class PasswordUtils {
    public static String getClipPassword(Context context) {
        ClipData clip = clipboard(context).getPrimaryClip();
        // Only the first item of the clip is read. No clip at all, or an item without text, yields
        // an empty string.
        CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void clipPassword(Context context, String text) {
        clipboard(context).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
