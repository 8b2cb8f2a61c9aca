/*
 * Listeners that MessageClient calls for scan results and the scan timeout, and for connection and
 * disconnection of the GATT link.
 */
package co.dornelia.smartcatkit.client;

import android.bluetooth.BluetoothDevice;

public interface ClientCallback {
    interface SearchDeviceCallback {
        void didFindAvailableDevice(BluetoothDevice device);

        void FindDeviceTimeout();
    }

    interface DeviceConnectCallback {
        void didConnect();

        void didDisConnect();
    }
}
