/*
 * Robolectric tests that drive the activity Start.launch builds, using the kind of call strings
 * its page sends. A Robot from the host package sits at Robot.ADDRESS, and the tests read or set
 * its mode, track, silence and sensor values. Each test starts with fresh MessageClient and
 * LogicAPI singletons and with LINK on the clipboard. run passes calls to the activity, and
 * answered checks the javascript:responseMsgCallback URLs the page was given. Start.advance moves
 * simulated time, so waits such as the 2000 ms reply timeout take no real time.
 */
package co.dornelia.bluetoothtools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.*;
import android.view.*;

import co.dornelia.bluetoothtools.util.PasswordUtils;
import co.dornelia.smartcatkit.action.LogicAPI;
import co.dornelia.smartcatkit.client.MessageClient;
import co.dornelia.smartcatkit.model.Message;
import co.dornelia.smartcatkit.model.MessageCallback.MsgState;

import com.sun.net.httpserver.HttpServer;

import host.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * CONNECT opens the link to the robot and is prefixed to call strings; LINK is the shared link
     * placed on the clipboard.
     */
    private static final String CONNECT = "bleConnect " + Robot.ADDRESS + "; ", LINK = "https://x.org/s/42";
    private final Application app = RuntimeEnvironment.getApplication();
    private Robot robot;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private Start.Page page;

    @Before
    public void launch() throws Exception {
        // Clearing the singletons keeps one test's waiting requests, uploads and GATT link out of
        // the next test.
        ReflectionHelpers.setStaticField(MessageClient.class, "instance", null);
        ReflectionHelpers.setStaticField(LogicAPI.class, "instance", null);
        robot = new Robot();
        // Set before launch; the start test expects it to be answered once and the clipboard to be
        // empty afterwards.
        PasswordUtils.clipPassword(app, LINK);
        controller = Start.launch();
        activity = controller.get();
        page = Start.page(activity);
    }

    private Object run(String calls) throws Exception {
        return Start.run(activity, calls, 300);
    }

    private void answered(String... answers) {
        for (String answer : answers) {
            // Words after the first become the second argument. 'getVolume 200' expects
            // ('getVolume', '200'), and the appended space gives a one-word answer such as
            // 'didConnect' the expected empty second argument ('didConnect', '').
            String url = "javascript:responseMsgCallback('" + (answer + " ").replaceFirst(" ", "', '").trim() + "')";
            assertTrue(url, page.urls.contains(url));
        }
    }

    // The call with a file served (size 0: none); the last dialog, once closed
    private Dialog download(String call, int size, String version) throws Exception {
        // Port 0 picks a free port; every request gets size zero bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, size);
            exchange.getResponseBody().write(new byte[size]);
            exchange.close();
        });
        server.start();
        // With size 0 the URL points at port 1 instead of the server, so that download cannot
        // complete.
        run(call + " http://127.0.0.1:" + (size > 0 ? server.getAddress().getPort() : 1) + "/file " + version);
        // Advances time in up to 500 steps of 10 ms until a dialog exists and has closed.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Start.advance(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanFindsTheRobotOrAsksToEnableBluetooth() throws Exception {
        run("scanDevices");
        answered("scanDevices RobotCar " + Robot.ADDRESS + "&");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        run("scanDevices");
        // With Bluetooth off, the scan call starts an activity for result with request code 1001.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unansweredCommandsTimeOutAndBadFramesAreDropped() throws Exception {
        run(CONNECT);
        MsgState[] state = {null};
        Message unknown = new Message((byte) 0x7F);
        unknown.setCallback((msgState, msg) -> state[0] = msgState);
        MessageClient.Instance().sendMessage(unknown);
        byte[] frame = unknown.toFrame();
        // Changing the command without updating the checksum makes the frame invalid; 0x7F + 1
        // wraps to -128.
        frame[1]++;
        assertNull(Message.fromFrame(frame));
        // 2100 ms passes MessageClient's 2000 ms reply timeout for the unanswered command.
        Start.advance(2100);
        run("bleDisConnect");
        answered("didConnect", "disconnect");
        assertEquals(MsgState.MSG_TIMEOUT, state[0]);
    }

    @Test
    public void carModeSetsTheRobotsMode() throws Exception {
        String[] words = {"light", "ultrasonic", "line", "idle"};
        byte[] modes = {Message.FOLLOW_LIGHT, Message.AVOID_OBSTACLE, Message.FOLLOW_LINE, Message.IDLE};
        run(CONNECT);
        for (int i = 0; i < modes.length; i++) {
            // The unknown word fly comes first each time, and the robot's mode must then match the
            // valid word that follows.
            run("setCarMode fly; setCarMode " + words[i]);
            assertEquals(modes[i], robot.mode);
        }
    }

    @Test
    public void ledAndSpeedsReachTheRobot() throws Exception {
        run(CONNECT + "setLED 2 1 255 128 0 300; setSmartCatSpeed 60 -60");
        // 255 and 128 arrive as the signed bytes -1 and -128, and speed 300 as the pair 1, 44.
        assertTrue(robot.toString().contains("LED [2, 1, 2, -1, -128, 0, 1, 44], wheels [60, -60]"));
    }

    @Test
    public void musicPlaysThenThePageHearsItEnd() throws Exception {
        run(CONNECT + "setMusic 3");
        assertEquals(3, robot.track);
        // No setMusic answer is given when playback starts; it comes only after Robot.TRACK_MS.
        assertFalse(page.urls.toString().contains("setMusic"));
        Start.advance(Robot.TRACK_MS);
        answered("setMusic");
    }

    @Test
    public void volumeSetIsReadAndAnUnansweredReadGivesNothing() throws Exception {
        run(CONNECT + "setVolume 200; getVolume");
        robot.silent = true;
        // With the robot silent, this read times out and loads no new answer, so the last URL
        // stays the earlier 200.
        Start.run(activity, "getVolume", 2100);
        assertEquals("javascript:responseMsgCallback('getVolume', '200')", page.getLastLoadedUrl());
    }

    @Test
    public void sensorReadsGiveTheLatestUploads() throws Exception {
        String reads = "getRFIDSN; getSystemEnergy; getUltraSonicValue; getInfraredStatus; getPhotoSensitiveValue";
        run(reads);
        // Before any connection there is no energy upload, which LogicAPI reports as null.
        answered("getSystemEnergy unknown");
        run(CONNECT);
        // Bytes 1 and 44 decode to distance 300 in UltraSonic.
        robot.sensors[2] = new byte[] {1, 44};
        run(reads);
        answered("getRFIDSN 7", "getSystemEnergy 87", "getUltraSonicValue 300", "getInfraredStatus true false true false",
                "getPhotoSensitiveValue 120 80");
    }

    @Test
    public void firmwareIsDownloadedThenSent() throws Exception {
        // The 40-byte image goes out as three chunks of at most 16 bytes followed by the version
        // message, so progress ends at 100.
        ProgressDialog dialog = (ProgressDialog) download(CONNECT + "downloadFile", 40, "2.0.1");
        assertEquals(app.getString(R.string.firmware_update), shadowOf(dialog).getTitle());
        assertEquals(100, dialog.getProgress());
        run("getSystemVersion");
        answered("getSystemVersion 2.0.1");
        // Deleting the downloaded file keeps later tests from finding it.
        assertTrue(new File("/storage/emulated/0/smartcat2.0.1.bin").delete());
    }

    @Test
    public void startShowsThePageThenEachClipboardLinkOnce() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("file:///android_asset/heartIDE/index.html", page.urls.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_splash).getVisibility());
        // The link was answered and the clipboard cleared at launch. A resume with the clipboard
        // empty adds no answer, and pasting the link again adds the second one.
        assertEquals("", PasswordUtils.getClipPassword(app));
        controller.pause().resume();
        PasswordUtils.clipPassword(app, LINK);
        controller.pause().resume();
        String url = "javascript:responseMsgCallback('return_share_link', '" + LINK + "')";
        assertEquals(2, Collections.frequency(page.urls, url));
    }

    @Test
    public void shareFillsTheClipboard() throws Exception {
        run("share hello");
        assertEquals("hello", PasswordUtils.getClipPassword(app));
    }

    @Test
    public void microphoneLevelIsReportedUntilStopped() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 100);
                return size;
            }
        });
        run("startMobileMicrophone");
        Start.advance(3000);
        run("stopMobileMicrophone");
        // The count is taken after stopping; three more seconds must load nothing further.
        int loaded = page.urls.size();
        Start.advance(3000);
        assertEquals(loaded, page.urls.size());
        // With every sample at 100 the level is 10·log10(10001), reported as 40.
        answered("return_audio_volume 40");
    }

    @Test
    public void detailPageOpensHiActivity() throws Exception {
        run("openDetailPage");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HiActivity.class.getName(), intent.getComponent().getClassName());
        // The started HiActivity inflates a layout that contains the hi view.
        assertNotNull(Robolectric.buildActivity(HiActivity.class, intent).setup().get().findViewById(R.id.hi));
    }

    @Test
    public void appVersionIsTheManifests() throws Exception {
        run("getAppVersion");
        answered("getAppVersion 1.0.0");
    }

    @Test
    public void updateAppInstallsTheDownloadOnly() throws Exception {
        File apk = new File("/storage/emulated/0/smartcat1.2.0.apk");
        assertEquals(app.getString(R.string.app_update), shadowOf(download("updateApp", 5000, "1.2.0")).getTitle());
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        // The installer receives the downloaded file's Uri, and the file holds all 5000 bytes.
        assertTrue(apk.length() == 5000 && apk.delete());
        // A failed download still closes its dialog but starts no installer.
        assertFalse(download("updateApp", 0, "1.2.1").isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectStateFollowsTheNetwork() throws Exception {
        // Robolectric's default network is connected; with no active network the state becomes
        // false.
        assertEquals(true, run("mobileConnectState"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(false, run("mobileConnectState"));
    }

    @Test
    public void backKeyGoesToTheLastPage() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answered("return_last_page");
        // Back is passed to the page as return_last_page instead of closing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newIntentLoadsItsUri() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")));
        // A VIEW intent delivered to the running activity loads its URI into the page.
        assertEquals("https://example.com/page", page.getLastLoadedUrl());
    }

    @Test
    public void videoTakesTheWebViewsPlaceUntilHidden() {
        View x5 = activity.findViewById(R.id.xwalkview), video = new View(activity);
        ViewGroup parent = (ViewGroup) x5.getParent();
        page.getWebChromeClient().onShowCustomView(video, () -> { });
        // The video view takes the web view's parent while shown, and the web view is back in that
        // parent after hiding.
        assertSame(parent, video.getParent());
        page.getWebChromeClient().onHideCustomView();
        assertSame(parent, x5.getParent());
    }
}
