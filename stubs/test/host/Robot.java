// Stand-in for the robot car: a BLE peripheral over Robolectric's shadows with its own state.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import co.dornelia.smartcatkit.client.MessageClient;
import co.dornelia.smartcatkit.model.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Robot {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final long TRACK_MS = 3000;
    static Robot on;
    public byte mode = Message.IDLE;
    public byte[] led;
    public int volume = 100, track = -1;
    public byte[] wheels;
    public byte[] version = {1, 0, 0};
    public boolean silent;
    public final byte[][] sensors = {{4, 17, 34, 51, 68, 85, 102, 119, 7, 9}, {87}, {0, 35}, {5}, {120, 80}};
    public final int[] periods = new int[sensors.length];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    public Robot() {
        on = this;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("RobotCar");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(MessageClient.SERVICE, 0);
            characteristic = new BluetoothGattCharacteristic(MessageClient.CHARACTERISTIC, 0x18, 0); // write, notify
            service.addCharacteristic(characteristic);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
            this.gatt = gatt;
            handler.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
        });
    }

    @Implements(BluetoothGatt.class)
    public static class Link extends ShadowBluetoothGatt {
        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // Unlike a real BluetoothGatt, which sends the value to the remote device, this shadow
            // hands the written frame to the most recently built Robot in the same call, so an
            // immediate reply reaches the app's callback before writeCharacteristic returns.
            on.take(Message.fromFrame(characteristic.getValue()));
            return super.writeCharacteristic(characteristic);
        }
    }

    private void take(Message message) {
        byte cmd = message.getCmd();
        byte[] p = message.getParams();
        if (cmd == Message.GET_VERSION || cmd == Message.GET_VOLUME) {
            send(cmd, cmd == Message.GET_VERSION ? version : new byte[] {(byte) volume});
            return;
        } else if (cmd == Message.SET_MODE) {
            mode = p[0];
        } else if (cmd == Message.SET_LED) {
            led = p;
        } else if (cmd == Message.SET_SPEED) {
            wheels = p;
        } else if (cmd == Message.SET_MUSIC && p[0] == CMDParams.Music.PLAY) {
            track = p[1];
            handler.postDelayed(() -> send(Message.MUSIC_FINISHED, p[1]), TRACK_MS);
        } else if (cmd == Message.SET_MUSIC && p[0] == CMDParams.Music.VOLUME) {
            volume = p[1] & 0xff;
        } else if (cmd == Message.FIRMWARE_DATA) {
            image.write(p, 0, p.length);
        } else if (cmd == Message.UPDATE_FIRMWARE) {
            version = image.size() > 0 ? p : version;
            image.reset();
        } else if (cmd >= Message.PERIOD_RFID && cmd <= Message.PERIOD_PHOTO) {
            periods[cmd - Message.PERIOD_RFID] = p[0];
            handler.postDelayed(() -> upload(cmd - Message.PERIOD_RFID), p[0] * 100L);
        } else {
            return;
        }
        send(cmd);
    }

    private void upload(int sensor) {
        if (periods[sensor] > 0 && shadowOf(gatt).isConnected()) {
            send((byte) (Message.PERIOD_RFID + Message.UPLOAD + sensor), sensors[sensor]);
            handler.postDelayed(() -> upload(sensor), periods[sensor] * 100L);
        }
    }

    @Override
    public String toString() {
        return "robot: mode " + mode + ", LED " + Arrays.toString(led) + ", wheels " + Arrays.toString(wheels) + ", volume "
                + volume;
    }

    private void send(byte cmd, byte... params) {
        characteristic.setValue(new Message(cmd, params).toFrame());
        if (!silent) {
            // The app's callback is called directly on the current thread rather than from the
            // Bluetooth stack, and while silent is set every reply and sensor upload is dropped.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }
    }
}
