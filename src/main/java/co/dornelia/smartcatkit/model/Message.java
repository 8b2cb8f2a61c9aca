/*
 * Builds and parses the robot's command frames. A Message holds a command byte, its parameters and
 * an optional reply callback. The cmd methods overwrite both the command and the parameters in
 * place, and toFrame serializes them. fromFrame validates an incoming frame and returns null on
 * any mismatch.
 */
package co.dornelia.smartcatkit.model;

import java.util.Arrays;

// A frame: HEAD, command, parameter count, parameters, and the low byte of the sum of the bytes before it
public class Message {
    public static final byte HEAD = (byte) 0xA5;
    /**
     * MAX_PARAMS leaves room for the three header bytes and the checksum within a 20-byte frame.
     */
    public static final int MAX_FRAME = 20, MAX_PARAMS = MAX_FRAME - 4;
    public static final byte GET_VERSION = 1, SET_MODE = 2, SET_LED = 3, SET_SPEED = 4, SET_MUSIC = 5, GET_VOLUME = 6,
            UPDATE_FIRMWARE = 7, FIRMWARE_DATA = 8, MUSIC_FINISHED = 9;
    /**
     * A period command plus UPLOAD is the command under which that sensor's uploads arrive, and
     * LogicAPI reads them back under that key.
     */
    public static final byte PERIOD_RFID = 16, PERIOD_ENERGY = 17, PERIOD_ULTRASONIC = 18, PERIOD_INFRARED = 19,
            PERIOD_PHOTO = 20, UPLOAD = 16;
    public static final byte IDLE = 0, AVOID_OBSTACLE = 1, FOLLOW_LIGHT = 2, FOLLOW_LINE = 3;

    private byte cmd;
    private byte[] params;
    private MessageCallback callback;

    public Message(byte cmd, byte... params) { set(cmd, params); }

    /**
     * Command 0 marks an empty message, which MessageClient refuses to send until a cmd method
     * sets a command.
     */
    public Message() { this((byte) 0); }

    public byte getCmd() { return cmd; }

    public byte[] getParams() { return params; }

    public MessageCallback getCallback() { return callback; }

    public void setCallback(MessageCallback callback) { this.callback = callback; }

    private void set(byte cmd, byte... params) {
        this.cmd = cmd;
        // The array is stored, not copied, so later changes to it show up in the frame.
        this.params = params;
    }

    public void cmdGetSystemVersion() { set(GET_VERSION); }

    public void cmdSetIdle() { set(SET_MODE, IDLE); }

    public void cmdSetAvoidObstacle() { set(SET_MODE, AVOID_OBSTACLE); }

    public void cmdSetFollowLight() { set(SET_MODE, FOLLOW_LIGHT); }

    public void cmdSetFollowLine() { set(SET_MODE, FOLLOW_LINE); }

    public void cmdSetLED(CMDParams.LED led) { set(SET_LED, led.bytes); }

    public void cmdSetSpeed(CMDParams.SmartCatSpeed speed) { set(SET_SPEED, speed.bytes); }

    public void cmdSetMusic(CMDParams.Music music) { set(SET_MUSIC, music.bytes); }

    public void cmdGetMusicVolume() { set(GET_VOLUME); }

    public void cmdSetRFIDSNUploadPeriod(CMDParams.UploadPeriod period) { set(PERIOD_RFID, period.bytes); }

    public void cmdSetSystemEnergyUploadPeriod(CMDParams.UploadPeriod period) { set(PERIOD_ENERGY, period.bytes); }

    public void cmdSetUltraSonicValueUploadPeriod(CMDParams.UploadPeriod period) {
        set(PERIOD_ULTRASONIC, period.bytes);
    }

    public void cmdSetInfraredStatusUploadPeriod(CMDParams.UploadPeriod period) { set(PERIOD_INFRARED, period.bytes); }

    public void cmdSetPhotoSensitiveValueUploadPeriod(CMDParams.UploadPeriod period) {
        set(PERIOD_PHOTO, period.bytes);
    }

    public void cmdUpdateFirmware(CMDParams.SystemVersion version) { set(UPDATE_FIRMWARE, version.bytes); }

    public byte[] toFrame() {
        // copyOf pads the three header bytes with zeros to params.length + 4. For example,
        // GET_VERSION with no parameters becomes A5 01 00 A6.
        byte[] frame = Arrays.copyOf(new byte[] {HEAD, cmd, (byte) params.length}, params.length + 4);
        System.arraycopy(params, 0, frame, 3, params.length);
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    public static Message fromFrame(byte[] frame) {
        int n = frame.length;
        // Checks that the size is between 4 and 20, the head byte, that the count byte matches the
        // parameter bytes present, and the checksum.
        if (n < 4 || n > MAX_FRAME || frame[0] != HEAD || frame[2] != n - 4 || frame[n - 1] != checksum(frame)) {
            return null;
        }
        return new Message(frame[1], Arrays.copyOfRange(frame, 3, n - 1));
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // Signed bytes are summed and only the low byte is kept, which equals the low byte of
            // the unsigned sum.
            sum += frame[i];
        }
        return (byte) sum;
    }
}
