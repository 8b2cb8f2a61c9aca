/*
 * Owns one BLE link to the robot. It scans, connects by address, and exchanges Message frames over
 * one characteristic that has notifications enabled. A request with a callback waits until a
 * notified frame with the same command arrives or 2000 ms pass, whichever comes first. Notified
 * frames that match no waiting request go to LogicAPI as uploads. Call createBLEKits and the
 * callback setters before scanning or connecting; sendMessage does nothing until service discovery
 * finishes.
 */
package co.dornelia.smartcatkit.client;

import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.dornelia.smartcatkit.action.LogicAPI;
import co.dornelia.smartcatkit.model.Message;
import co.dornelia.smartcatkit.model.MessageCallback.MsgState;

import java.util.*;

public class MessageClient {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static MessageClient instance;

    /**
     * Main-looper handler, so the scan stop and the reply timeouts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sent requests still awaiting a reply. Removal matches by identity, since Message does not
     * override equals.
     */
    private final List<Message> waiting = new ArrayList<>();
    private Context context;
    private ClientCallback.SearchDeviceCallback searchCallback;
    private ClientCallback.DeviceConnectCallback connectCallback;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public static synchronized MessageClient Instance() {
        if (instance == null) {
            instance = new MessageClient();
        }
        return instance;
    }

    public void createBLEKits(Context context) {
        // Keeps the application context so that the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void addSearchDeviceCallback(ClientCallback.SearchDeviceCallback callback) { searchCallback = callback; }

    public void addConnectCallback(ClientCallback.DeviceConnectCallback callback) { connectCallback = callback; }

    public void startFindDevice(int seconds) {
        if (adapter == null || !adapter.isEnabled()) {
            // Thrown both when the device has no adapter and when Bluetooth is off.
            throw new NullPointerException("BleAdapter Can't Use");
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
        // After the given number of seconds the scan stops and FindDeviceTimeout fires, even if
        // devices were found. The long multiplier avoids int overflow.
        handler.postDelayed(() -> {
            scanner.stopScan(scanCallback);
            searchCallback.FindDeviceTimeout();
        }, seconds * 1000L);
    }

    public void connectDeviceWithAddress(String address) {
        // With autoConnect false this makes a direct connection attempt; the outcome arrives in
        // gattCallback.
        adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void sendMessage(Message message) {
        // Command 0, as made by new Message(), is never sent, and nothing is sent before discovery
        // sets gatt. In both cases the callback never fires.
        if (message.getCmd() == 0 || gatt == null) {
            return;
        }
        if (message.getCallback() != null) {
            waiting.add(message);
            // The request is queued before the write, so a fast reply already finds it waiting.
            handler.postDelayed(() -> reply(message, MsgState.MSG_TIMEOUT, message), 2000);
        }
        characteristic.setValue(message.toFrame());
        gatt.writeCharacteristic(characteristic);
    }

    private void reply(Message sent, MsgState state, Message reply) {
        // Only the first of the reply and the timeout gets through; the later one finds the
        // message already removed.
        if (waiting.remove(sent)) {
            sent.getCallback().onMsgReply(state, reply);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            searchCallback.didFindAvailableDevice(result.getDevice());
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before the characteristic can be looked up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // Clearing gatt turns later sendMessage calls into no-ops until the next
                // connection.
                MessageClient.this.gatt = null;
                connectCallback.didDisConnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            characteristic = gatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
            gatt.setCharacteristicNotification(characteristic, true);
            // gatt is published only after characteristic is set, so sendMessage never writes
            // through a missing characteristic.
            MessageClient.this.gatt = gatt;
            connectCallback.didConnect();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic frames) {
            Message message = Message.fromFrame(frames.getValue());
            if (message == null) {
                return;
            }
            // The oldest waiting request with the same command takes the reply; no other field is
            // compared.
            for (Message sent : waiting) {
                if (sent.getCmd() == message.getCmd()) {
                    reply(sent, MsgState.MSG_REPLY, message);
                    return;
                }
            }
            LogicAPI.Instance().onUpload(message);
        }
    };
}
