// The start: a phone under Robolectric that passes the page the calls in the property "calls" and prints what follows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebView;

import co.dornelia.bluetoothtools.R;
import co.dornelia.bluetoothtools.util.X5WebView;

import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static boolean print;

    // Stand-in for the phone's WebView: records each URL; finishes page loads, not javascript: ones
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            log("loadUrl " + url);
            // A javascript: URL is only logged and recorded here, and its script is never run,
            // unlike a real WebView, which evaluates it in the current page; any other URL reports
            // a successful load without fetching anything.
            if (url.startsWith("javascript:")) {
                performNoPageLoadClientCallbacks();
            } else {
                performSuccessfulPageLoadClientCallbacks();
            }
            super.loadUrl(url);
        }
    }

    @Test
    public void start() throws Exception {
        print = true;
        new Robot();
        run(launch().get(), System.getProperty("calls", ""), 6000);
    }

    public static ActivityController<? extends Activity> launch() throws Exception {
        QbSdk.initTbsSettings(new HashMap<>(Collections.singletonMap(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false")));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent)
                .setup();
        advance(100);
        return activity;
    }

    public static Page page(Activity activity) {
        return Shadow.extract(((X5WebView) activity.findViewById(R.id.xwalkview)).getView());
    }

    public static Object run(Activity activity, String calls, long ms) throws Exception {
        Object page = page(activity).getJavascriptInterface("AndroidWebView"), result = null;
        for (String call : calls.trim().split("\\s*;\\s*")) {
            String[] words = call.split("\\s+");
            for (Method method : page.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                    Object[] args = Arrays.copyOfRange(words, 1, words.length, Object[].class);
                    for (int i = 0; i < args.length; i++) {
                        args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1]) : args[i];
                    }
                    log("call " + call);
                    method.setAccessible(true);
                    result = method.invoke(page, args);
                    advance(ms);
                    log((result == null ? "" : "returns " + result + "\n") + Robot.on);
                }
            }
            for (Intent opened; print && (opened = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                log("opens " + opened);
            }
        }
        return result;
    }

    static void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    public static void advance(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < ms; t += 10) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                // Robolectric only records started services, so this loop creates and starts each
                // one itself on every 10 ms step, and a requested service begins within one step.
                Robolectric.buildService(type.asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }
}
