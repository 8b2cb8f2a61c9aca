/*
 * A com.tencent.smtt.sdk WebView that turns on JavaScript when inflated from a layout. It can also
 * pass video parameters to the X5 extension when one is present.
 */
package co.dornelia.bluetoothtools.util;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void enableX5FullscreenFunc() {
        // When there is no extension, nothing is set.
        if (getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putInt("DefaultVideoScreen", 2);
            getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }
}
