/*
 * Holds the robot data that arrives without a request, and drives firmware updates. MessageClient
 * passes each frame that no pending request claims to onUpload, which either stores the latest
 * parameters per command or finishes a registered track. The sensor getters wrap those stored
 * bytes. A firmware image goes out as a chain of messages, each one sent from the previous one's
 * reply callback.
 */
package co.dornelia.smartcatkit.action;

import co.dornelia.smartcatkit.client.MessageClient;
import co.dornelia.smartcatkit.model.CMDParams;
import co.dornelia.smartcatkit.model.Message;
import co.dornelia.smartcatkit.model.MessageCallback.MsgState;

import java.io.*;
import java.util.*;

public class LogicAPI {
    private static LogicAPI instance;
    private final Map<Byte, byte[]> uploads = new HashMap<>();
    /**
     * Maps a track index to the callback to finish when the robot reports that track ended.
     */
    private final Map<Byte, ActionCallback> playing = new HashMap<>();

    public static synchronized LogicAPI Instance() {
        if (instance == null) {
            instance = new LogicAPI();
        }
        return instance;
    }

    private byte[] upload(byte period) {
        // Uploads arrive under the period command plus UPLOAD, so PERIOD_RFID 16 is read back
        // under key 32. When nothing has been uploaded yet, the empty array makes the wrappers
        // read zeros.
        byte[] params = uploads.get((byte) (period + Message.UPLOAD));
        return params == null ? new byte[0] : params;
    }

    public CMDParams.RFIDSN getRfidsn() { return new CMDParams.RFIDSN(upload(Message.PERIOD_RFID)); }

    public CMDParams.SystemEnergy getSystemEnergy() {
        byte[] params = uploads.get((byte) (Message.PERIOD_ENERGY + Message.UPLOAD));
        // Unlike the other getters, this returns null when no energy upload has arrived yet.
        return params == null ? null : new CMDParams.SystemEnergy(params);
    }

    public CMDParams.UltraSonic getSonic() { return new CMDParams.UltraSonic(upload(Message.PERIOD_ULTRASONIC)); }

    public CMDParams.InfraredStatus getInfraredStatus() {
        return new CMDParams.InfraredStatus(upload(Message.PERIOD_INFRARED));
    }

    public CMDParams.PhotoSensitive getPhotoSensitive() {
        return new CMDParams.PhotoSensitive(upload(Message.PERIOD_PHOTO));
    }

    public void onUpload(Message message) {
        byte[] params = message.getParams();
        if (message.getCmd() != Message.MUSIC_FINISHED) {
            uploads.put(message.getCmd(), params);
        } else if (playing.containsKey(params[0])) {
            // An index with no registered callback is ignored. Each callback fires at most once,
            // because it is removed before being called.
            playing.remove(params[0]).onActionFinish();
        }
    }

    public void cmdSetStartPlayMusic(ActionCallback callback, byte index) {
        // Only registers the callback and signals start; a second call with the same index
        // replaces the first callback.
        playing.put(index, callback);
        callback.onActionStart();
    }

    public void updateFirmwareWithFileUrl(String path, CMDParams.SystemVersion version, UpdateCallback callback) {
        byte[] image = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(image);
        } catch (IOException e) {
            // A read failure returns before updateStart, so no callback fires at all.
            return;
        }
        callback.updateStart();
        sendFirmware(image, 0, version, callback);
    }

    private void sendFirmware(byte[] image, int sent, CMDParams.SystemVersion version, UpdateCallback callback) {
        // For a 40-byte image the chunks are 0–16, 16–32 and 32–40, reported as 40, 80 and 100
        // percent. The next call has sent == 40 and an empty chunk, so it becomes the
        // UPDATE_FIRMWARE message carrying the version.
        int end = Math.min(sent + Message.MAX_PARAMS, image.length);
        Message message = new Message(Message.FIRMWARE_DATA, Arrays.copyOfRange(image, sent, end));
        if (sent == image.length) {
            message.cmdUpdateFirmware(version);
        }
        message.setCallback((msgState, reply) -> {
            // A timeout at any step, or the reply to the version message, ends the chain.
            if (msgState == MsgState.MSG_TIMEOUT || sent == image.length) {
                callback.updateFinish();
            } else {
                callback.updateProgress(end * 100f / image.length);
                sendFirmware(image, end, version, callback);
            }
        });
        MessageClient.Instance().sendMessage(message);
    }
}
