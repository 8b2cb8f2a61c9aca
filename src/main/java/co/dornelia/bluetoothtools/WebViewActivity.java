/*
 * Hosts a bundled HTML page in a full-screen X5 web view and links it to a Bluetooth robot kit.
 * The page calls methods on the JsInterface object registered as "AndroidWebView". Those methods
 * either build Message commands sent through the MessageClient singleton or read stored readings
 * from LogicAPI. Results go back to the page through jsCallback, which runs the page function
 * responseMsgCallback(action, data). Kit and download callbacks are moved onto the main looper
 * with handler or runOnUiThread before they touch the web view. onCreate must run first, because
 * it creates mWebView and registers the kit callbacks that the rest of the code relies on.
 */
package co.dornelia.bluetoothtools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import co.dornelia.bluetoothtools.listener.DownLoadListener;
import co.dornelia.bluetoothtools.listener.GetVoiceListener;
import co.dornelia.bluetoothtools.record.RecordVoice;
import co.dornelia.bluetoothtools.util.AppUtils;
import co.dornelia.bluetoothtools.util.DownLoadUtils;
import co.dornelia.bluetoothtools.util.LogUtils;
import co.dornelia.bluetoothtools.util.NetworkStateUtils;
import co.dornelia.bluetoothtools.util.PasswordUtils;
import co.dornelia.bluetoothtools.util.ProgressUtils;
import co.dornelia.bluetoothtools.util.X5WebView;
import co.dornelia.smartcatkit.action.ActionCallback;
import co.dornelia.smartcatkit.action.LogicAPI;
import co.dornelia.smartcatkit.action.UpdateCallback;
import co.dornelia.smartcatkit.client.ClientCallback;
import co.dornelia.smartcatkit.client.MessageClient;
import co.dornelia.smartcatkit.model.CMDParams;
import co.dornelia.smartcatkit.model.Message;
import co.dornelia.smartcatkit.model.MessageCallback;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashSet;
import java.util.List;

public class WebViewActivity extends AppCompatActivity {
    /**
     * The handler is created while the activity is constructed, which happens on the main thread,
     * so every Runnable posted to it runs on the UI thread where the web view may be used.
     */
    Handler handler = new Handler();

    /**
     * In the expressions below, LogicAPI refers to this field and not to the class, because Java
     * prefers a variable over a type with the same name.
     */
    LogicAPI LogicAPI=new LogicAPI();

    /**
     * Every device reported by the search callback is added here; being a HashSet, a device that
     * is reported again does not add a second entry.
     */
    HashSet<BluetoothDevice> list = new HashSet<BluetoothDevice>();

    private String TAG = "BLE_TEST_MAIN";
    /**
     * Bundled asset page that onCreate loads once the web view is set up.
     */
    private String url = "file:///android_asset/heartIDE/index.html";

    private X5WebView mWebView;

    /**
     * The first onResume comes right after onCreate, before the page has loaded, so that call
     * skips the clipboard hand-off that onPageFinished performs instead.
     */
    public boolean firstTimeEntered = true;

    // Passes a result to the page's responseMsgCallback(action, data)
    public void jsCallback(String funcName, String params) {
        // Escape the value so it stays inside the JS string literal
        final String finalParams = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // A null params becomes the bare word null inside the quotes, because Java string
        // concatenation prints null that way. For example, the text it's arrives in the page as
        // 'it\'s'.
        mWebView.loadUrl("javascript:responseMsgCallback('" + funcName + "', '" + finalParams + "')");
    }

    /**
     * The number is still wrapped in quotes, so the page receives a string; for example, 42
     * arrives as '42'. An int's text holds only digits and a minus sign, so no escaping is needed.
     */
    public void jsCallback(String funcName, int value) {
        mWebView.loadUrl("javascript:responseMsgCallback('" + funcName + "', '" + value + "')");
    }

    /**
     * Sends any stored share value to the page as return_share_link, then stores "" so the same
     * value is not sent again on the next resume. An empty or null value sends nothing.
     */
    public void clipboardToJs() {
        String clipPassword = PasswordUtils.getClipPassword(this);
        if (!TextUtils.isEmpty(clipPassword)) {
            jsCallback("return_share_link", clipPassword);
            PasswordUtils.clipPassword(this, "");
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature and the window flags are applied before setContentView, as Android
        // requires; requesting a feature after content is set throws.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hardware acceleration is requested before the content view is inflated, so the web view
        // is created on an accelerated window.
        initHardwareAccelerate();
        setContentView(R.layout.webview_activity);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mWebView = findViewById(R.id.xwalkview);
        mWebView.enableX5FullscreenFunc();
        // Exposes JsInterface to page script as window.AndroidWebView; only its methods marked
        // @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(new JsInterface(WebViewActivity.this), "AndroidWebView");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the web view that the host has handled the navigation, so
                // links in the page do not load; pages change only through the loadUrl calls in
                // this class.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the splash image once the page has loaded, then delivers pending share
                // data, since responseMsgCallback now exists in the page.
                findViewById(R.id.iv_splash).setVisibility(View.GONE);
                clipboardToJs();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // State saved by onShowCustomView so that onHideCustomView can undo the swap.
            private View myNormalView;
            private View myVideoView;
            private IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // For full-screen video, the web view is removed from its parent and the engine's
                // video view is put in its place. Both views and the callback are kept for the
                // reverse step.
                View normalView = mWebView;
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // The engine is told the custom view is gone and the callback is cleared, so a
                // repeated hide call does not notify it twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // Puts the saved web view back into the parent that currently holds the video
                // view.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }
        });
        mWebView.loadUrl(url);
        // clearCache(true) also deletes the web view's disk cache files, not only the in-memory
        // cache.
        mWebView.clearCache(true);

        // Sets up the kit's Bluetooth client before the search and connect callbacks below are
        // added to it.
        MessageClient.Instance().createBLEKits(this);

        MessageClient.Instance().addSearchDeviceCallback(new ClientCallback.SearchDeviceCallback() {

            @Override
            public void FindDeviceTimeout() { }

            public void didFindAvailableDevice(BluetoothDevice device) {
                list.add(device);
                // Each device goes to the page as its name, a space, its address and a trailing &;
                // a device named Cat arrives as "Cat <address>&". A device without a name arrives
                // with the text null.
                String device_ = device.getName() + " " + device.getAddress() + "&";
                jsCallback("scanDevices", device_);
            }
        });

        MessageClient.Instance().addConnectCallback(new ClientCallback.DeviceConnectCallback() {
            @Override
            public void didDisConnect() {
                // Posted to the handler so that jsCallback, which drives the web view, runs on the
                // UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback("disconnect", "");
                    }
                });
            }

            @Override
            public void didConnect() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After telling the page about the connection, asks the device for
                        // periodic uploads of RFID, energy, ultrasonic, infrared and light-sensor
                        // readings, each with period 1. The get methods of JsInterface later read
                        // these same five readings from LogicAPI.
                        jsCallback("didConnect", "");
                        Message RFIDMsg = new Message();
                        RFIDMsg.cmdSetRFIDSNUploadPeriod(new CMDParams.UploadPeriod(1));
                        MessageClient.Instance().sendMessage(RFIDMsg);

                        Message EnergyMsg = new Message();
                        EnergyMsg.cmdSetSystemEnergyUploadPeriod(new CMDParams.UploadPeriod(1));
                        MessageClient.Instance().sendMessage(EnergyMsg);

                        Message UltrasonicMsg = new Message();
                        UltrasonicMsg.cmdSetUltraSonicValueUploadPeriod(new CMDParams.UploadPeriod(1));
                        MessageClient.Instance().sendMessage(UltrasonicMsg);

                        Message InfraredMsg = new Message();
                        InfraredMsg.cmdSetInfraredStatusUploadPeriod(new CMDParams.UploadPeriod(1));
                        MessageClient.Instance().sendMessage(InfraredMsg);

                        Message PhotoSensitiveMsg = new Message();
                        PhotoSensitiveMsg.cmdSetPhotoSensitiveValueUploadPeriod(new CMDParams.UploadPeriod(1));
                        MessageClient.Instance().sendMessage(PhotoSensitiveMsg);
                    }
                });
            }
        });
    }

    /**
     * Build.VERSION.SDK is the API level as text. It is parsed and compared with HONEYCOMB (11);
     * for example, "19" gives 19 ≥ 11, so the flag is set. Any exception is swallowed and the
     * window keeps its default.
     */
    private void initHardwareAccelerate() {
        try {
            int version = Integer.parseInt(Build.VERSION.SDK);
            if (version >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page's timers and activity while the screen is hidden; onResume undoes both
        // steps in the same order.
        if (mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
            if (firstTimeEntered) {
                firstTimeEntered = false;
            } else {
                // Later resumes, for example returning from another app, check again for a share
                // value to hand to the page.
                clipboardToJs();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // Hands the intent to VdsAgent first. An intent with a data URI then loads that URI in the
        // web view; the call is ignored if the intent, its data or the web view is null.
        VdsAgent.onNewIntent(this, intent);
        if (intent == null || mWebView == null || intent.getData() == null)
            return;
        mWebView.loadUrl(intent.getData().toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is forwarded to the page as return_last_page. Because super.onKeyDown is
        // skipped, the activity does not track the press, so the default back action that finishes
        // the activity does not follow; the page decides what back does.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            jsCallback("return_last_page", "");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge methods called from page script. Each one either sends a command or posts a reply to
     * the page through handler or runOnUiThread.
     */
    private class JsInterface {
        private Context mContext;
        public List<BluetoothDevice> devices;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void getSystemVersion() {
                    // Requests the firmware version. A reply that is not a timeout is posted to
                    // the UI thread and formatted as major.minor.revision; for example, 1, 2 and 3
                    // become "1.2.3". On timeout the page receives nothing, and the event is only
                    // logged.
                    Message msg = new Message();
                    msg.setCallback(new MessageCallback() {
                        @Override
                        public void onMsgReply(MsgState msgState, Message msg) {
                            Log.d(TAG,"get Msg msg callback");
                            if (msgState != MsgState.MSG_TIMEOUT) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CMDParams.SystemVersion version = new CMDParams.SystemVersion(msg.getParams());
                                        String version_string = version.getMajorVersion() + "."
                                                + version.getMinorVersion() + "."
                                                + version.getRevision();
                                        jsCallback("getSystemVersion", version_string);
                                    }
                                });
                            } else
                                Log.i(TAG, "MSG_TIMEOUT");
                        }
                    });
                    msg.cmdGetSystemVersion();
                    MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void scanDevices() {
            try {
                // Starts the device search with argument 5; each device found reaches the page
                // through the search callback registered in onCreate.
                MessageClient.Instance().startFindDevice(5);
            } catch (NullPointerException e) {
                // The kit reports an unusable Bluetooth adapter as a NullPointerException with
                // this message; in that case the user is asked to turn on Bluetooth, using request
                // code 1001.
                if (e.getMessage().equals("BleAdapter Can't Use")) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1001);
                }
            }
        }

        @JavascriptInterface
        public void bleConnect(String data) {
            // data is the address taken from an entry the page received through scanDevices.
            MessageClient.Instance().connectDeviceWithAddress(data);
        }

        @JavascriptInterface
        public void bleDisConnect(){
            MessageClient.Instance().disconnect();
        }

        @JavascriptInterface
        public void setCarMode(String mode) {
            final Message msg = new Message();
            // Maps the page's mode name to one kit command. Only "line" registers a reply
            // callback, and that callback only logs on success.
            switch (mode) {
                case "idle":
                    msg.cmdSetIdle();
                    break;
                case "ultrasonic":
                    msg.cmdSetAvoidObstacle();
                    break;
                case "light":
                    msg.cmdSetFollowLight();
                    break;
                case "line":
                    msg.cmdSetFollowLine();
                    msg.setCallback(new MessageCallback() {
                        @Override
                        public void onMsgReply(MsgState msgState, Message msg) {
                            if (msgState == MsgState.MSG_REPLY) {
                                Log.i(TAG, "set FollowLine success");
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

            MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void setLED(int index, int mode, int r, int g, int b, int speed) {
            final Message msg = new Message();
            // The colour and mode values are narrowed to byte, which keeps the low 8 bits; for
            // example, r = 200 becomes (byte) -56, whose bit pattern is still 0xC8. The third
            // field is fixed at 2, and speed is passed without narrowing.
            msg.cmdSetLED(new CMDParams.LED((byte) index, (byte) mode, (byte) 2, (byte) r, (byte) g, (byte) b, speed));
            MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void setSmartCatSpeed(int leftSpeed, int rightSpeed) {
            final Message msg = new Message();
            // Speeds are narrowed to byte, so values outside -128..127 wrap around; for example,
            // 300 becomes 44 (300 - 256).
            msg.cmdSetSpeed(new CMDParams.SmartCatSpeed((byte) leftSpeed, (byte) rightSpeed));
            MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void setMusic(final String index) {
            // The index text is parsed, and text that is not a number throws
            // NumberFormatException. The LogicAPI action sends the PLAY command when it starts.
            // When it finishes, it starts a thread that immediately moves back to the UI thread to
            // tell the page with "setMusic".
            final byte CMDIndex = (byte) Integer.parseInt(index);
            LogicAPI.Instance().cmdSetStartPlayMusic(new ActionCallback() {
                @Override
                public void onActionStart() {
                    final Message msg = new Message();
                    msg.cmdSetMusic(new CMDParams.Music(CMDParams.Music.PLAY, CMDIndex));
                    MessageClient.Instance().sendMessage(msg);
                }

                @Override
                public void onActionFinish() {
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    jsCallback("setMusic", "");
                                }
                            });
                        }
                    });
                    th.start();
                }
            }, CMDIndex);
        }

        @JavascriptInterface
        public void setVolume(String volume) {
            final Message msg = new Message();
            // Parsed and narrowed to byte in the same way as setMusic's index, then sent as a
            // VOLUME music command.
            final byte CMDVolume = (byte) Integer.parseInt(volume);
            msg.cmdSetMusic(new CMDParams.Music(CMDParams.Music.VOLUME, CMDVolume));
            MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void getVolume() {
            final Message msg = new Message();
            msg.cmdGetMusicVolume();
            msg.setCallback(new MessageCallback() {
                @Override
                public void onMsgReply(MsgState msgState, Message msg) {
                    // On timeout the page gets no reply. Otherwise & 0xff keeps the low 8 bits as
                    // an unsigned value, so a stored byte of -56 reaches the page as 200.
                    if (msgState == MsgState.MSG_TIMEOUT) return;
                    CMDParams.MusicVolume temp = new CMDParams.MusicVolume(msg.getParams());
                    final int volume = temp.getVolume() & 0xff;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback("getVolume", volume);
                        }
                    });
                }
            });
            MessageClient.Instance().sendMessage(msg);
        }

        @JavascriptInterface
        public void downloadFile(String url, String version) {
            // The dot is escaped because split takes a regular expression. For example, "1.2.3"
            // gives major 1, minor 2 and revision 3 and the file
            // /storage/emulated/0/smartcat1.2.3.bin. A version with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] versionArray = version.split("\\.");
            final byte major = (byte) Integer.parseInt(versionArray[0]);
            final byte minor = (byte) Integer.parseInt(versionArray[1]);
            final byte revision = (byte) Integer.parseInt(versionArray[2]);
            final CMDParams.SystemVersion CMDVersion = new CMDParams.SystemVersion(major, minor, revision);
            final String path = "/storage/emulated/0/smartcat" + version + ".bin";

            // After the download finishes, the update is started on the UI thread with the same
            // path and version. Each update callback moves to the UI thread before touching the
            // progress dialog.
            DownLoadUtils.download(mContext, url, path, true, new DownLoadListener() {
                @Override
                public void progress(int progress) {

                }

                @Override
                public void completed(BaseDownloadTask task) {
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogicAPI.Instance().updateFirmwareWithFileUrl(path, CMDVersion, new UpdateCallback() {
                                        @Override
                                        public void updateStart() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ProgressUtils.showHorizontalProgress(WebViewActivity.this, getString(R.string.firmware_update), false);
                                                }
                                            });
                                        }

                                        @Override
                                        public void updateProgress(final float progress) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Adding 0.5 before the int cast rounds non-negative
                                                    // progress to the nearest whole number; for example,
                                                    // 42.5 shows as 43 and 42.4 as 42.
                                                    ProgressUtils.setHorizontalProgress((int) (progress + 0.5));
                                                    LogUtils.d("updateProgress:" + progress);
                                                }
                                            });
                                        }

                                        @Override
                                        public void updateFinish() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ProgressUtils.cancelProgress();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                    th.start();
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    ProgressUtils.cancelProgress();
                }
            });
        }

        @JavascriptInterface
        public void getRFIDSN() {
            handler.post(new Runnable() {
                public void run() {
                    // Sends only the byte at index 8 of the stored RFID serial. It goes through
                    // the int overload, so the byte is widened with its sign; 0xC8 arrives as -56,
                    // unlike getVolume's masked value.
                    byte[] temp=LogicAPI.Instance().getRfidsn().getSn();
                    jsCallback("getRFIDSN", temp[8]);
                }
            });
        }

        @JavascriptInterface
        public void getSystemEnergy() {
            handler.post(new Runnable() {
                public void run() {
                    String SystemPower;
                    // If no energy reading is stored, the page receives the text "unknown";
                    // otherwise it receives the value's decimal text.
                    if(LogicAPI.Instance().getSystemEnergy()!=null) {
                        SystemPower = ""+ LogicAPI.Instance().getSystemEnergy().getEnergy();
                    }
                    else{
                        SystemPower="unknown";
                    }

                    jsCallback("getSystemEnergy", SystemPower);
                }
            });
        }

        @JavascriptInterface
        public void getUltraSonicValue() {
            handler.post(new Runnable() {
                public void run() {
                    CMDParams.UltraSonic temp=LogicAPI.Instance().getSonic();
                    // Reads the stored ultrasonic reading and sends its distance as an int.
                    int sonic = temp.getDistanceInt();
                    jsCallback("getUltraSonicValue", sonic);
                }
            });
        }

        @JavascriptInterface
        public void getInfraredStatus() {
            handler.post(new Runnable() {
                public void run() {
                    CMDParams.InfraredStatus infra = LogicAPI.Instance().getInfraredStatus();
                    // The four sensor flags are joined by spaces, for example "true false false
                    // true". The text is written into the script directly, which needs no escaping
                    // because it holds only letters and spaces.
                    String InfraStatus =
                            String.valueOf(infra.isInfrared1()) + " " +
                                    String.valueOf(infra.isInfrared2()) + " " +
                                    String.valueOf(infra.isInfrared3()) + " " +
                                    String.valueOf(infra.isInfrared4());
                    mWebView.loadUrl("javascript:responseMsgCallback('getInfraredStatus', '" + InfraStatus + "')");

                }
            });
        }

        @JavascriptInterface
        public void getPhotoSensitiveValue() {
            handler.post(new Runnable() {
                public void run() {
                    CMDParams.PhotoSensitive temp=LogicAPI.Instance().getPhotoSensitive();
                    int leftSen = temp.getLeft();
                    int rightSen =temp.getRight();

                    // Left and right light readings are sent as one space-separated string, for
                    // example "120 87".
                    String sensitive = leftSen + " " + rightSen;
                    mWebView.loadUrl("javascript:responseMsgCallback('getPhotoSensitiveValue', '" + sensitive + "')");
                }
            });
        }

        @JavascriptInterface
        public void startMobileMicrophone(){
            RecordVoice.getInstance().startRecordVoice(new GetVoiceListener() {
                @Override
                public void getSize(double size) {
                    // Math.round on a double returns a long, which is narrowed to int; for
                    // example, 37.6 becomes 38. Each level is posted to the page as
                    // return_audio_volume.
                    final int level = (int) Math.round(size);

                    handler.post(new Runnable() {
                        public void run() {
                            jsCallback("return_audio_volume", level);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void stopMobileMicrophone(){
            RecordVoice.getInstance().stopRecordVoice();
        }

        @JavascriptInterface
        public void openDetailPage() {
            // Opens HiActivity on top of this activity; onResume will then check for share data
            // when the user returns.
            Intent intent = new Intent(WebViewActivity.this, HiActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void getAppVersion() {
            // Reads the version name on the calling thread and posts only the page reply to the UI
            // thread.
            final String versionName = AppUtils.getAppVersionName();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jsCallback("getAppVersion", versionName);
                }
            });
        }

        @JavascriptInterface
        public void updateApp(String url, String version) {
            // Any progress dialog left from earlier is dismissed before the new one is shown, so
            // the app-update bar starts from a single dialog. Download progress drives the bar,
            // and a finished download is installed from the path before the dialog closes.
            final String path = "/storage/emulated/0/smartcat" + version + ".apk";
            ProgressUtils.cancelProgress();
            ProgressUtils.showHorizontalProgress(WebViewActivity.this, getString(R.string.app_update), false);
            DownLoadUtils.download(mContext, url, path, true, new DownLoadListener() {
                @Override
                public void progress(int progress) {
                    ProgressUtils.setHorizontalProgress(progress);
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    AppUtils.installApk(path);
                    ProgressUtils.cancelProgress();
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    ProgressUtils.cancelProgress();
                }
            });
        }

        @JavascriptInterface
        public void share(String data) {
            // Stores data with the same PasswordUtils setter that clipboardToJs uses to clear the
            // value; clipboardToJs reads values back with getClipPassword on page load and on
            // later resumes.
            PasswordUtils.clipPassword(mContext, data);
        }

        @JavascriptInterface
        public boolean mobileConnectState() {
            // The only bridge method that returns its result directly to the calling script
            // instead of through responseMsgCallback.
            return NetworkStateUtils.isNetworkAvailable(mContext);
        }
    }
}
