/*
 * Receives each microphone level that RecordVoice computes; the level is never below zero.
 */
package co.dornelia.bluetoothtools.listener;

public interface GetVoiceListener {
    void getSize(double size);
}
