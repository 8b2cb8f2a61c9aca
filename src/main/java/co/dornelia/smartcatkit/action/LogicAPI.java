package co.dornelia.smartcatkit.action;

import co.dornelia.smartcatkit.client.MessageClient;
import co.dornelia.smartcatkit.model.CMDParams;
import co.dornelia.smartcatkit.model.Message;
import co.dornelia.smartcatkit.model.MessageCallback.MsgState;

import java.io.*;
import java.util.*;

public class LogicAPI {
    private static final byte[] NONE = {};
    private static LogicAPI instance;
    private final Map<Byte, byte[]> uploads = new HashMap<>();
    private final Map<Byte, ActionCallback> playing = new HashMap<>();

    public static synchronized LogicAPI Instance() {
        if (instance == null) {
            instance = new LogicAPI();
        }
        return instance;
    }

    private byte[] upload(byte period, byte[] none) {
        byte[] params = uploads.get((byte) (period + Message.UPLOAD));
        return params == null ? none : params;
    }

    public CMDParams.RFIDSN getRfidsn() {
        return new CMDParams.RFIDSN(upload(Message.PERIOD_RFID, NONE));
    }

    public CMDParams.SystemEnergy getSystemEnergy() {
        byte[] params = upload(Message.PERIOD_ENERGY, null);
        return params == null ? null : new CMDParams.SystemEnergy(params);
    }

    public CMDParams.UltraSonic getSonic() {
        return new CMDParams.UltraSonic(upload(Message.PERIOD_ULTRASONIC, NONE));
    }

    public CMDParams.InfraredStatus getInfraredStatus() {
        return new CMDParams.InfraredStatus(upload(Message.PERIOD_INFRARED, NONE));
    }

    public CMDParams.PhotoSensitive getPhotoSensitive() {
        return new CMDParams.PhotoSensitive(upload(Message.PERIOD_PHOTO, NONE));
    }

    // An upload, or a track that has finished
    public void onUpload(Message message) {
        byte[] params = message.getParams();
        if (message.getCmd() != Message.MUSIC_FINISHED) {
            uploads.put(message.getCmd(), params);
        } else if (playing.containsKey(params[0])) {
            playing.remove(params[0]).onActionFinish();
        }
    }

    public void cmdSetStartPlayMusic(ActionCallback callback, byte index) {
        playing.put(index, callback);
        callback.onActionStart();
    }

    // Each frame after the last was acknowledged
    public void updateFirmwareWithFileUrl(String path, CMDParams.SystemVersion version, UpdateCallback callback) {
        byte[] image = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(image);
        } catch (IOException e) {
            return;
        }
        callback.updateStart();
        Message begin = new Message();
        begin.cmdUpdateFirmware(version, image.length);
        sendFirmware(begin, image, 0, callback);
    }

    private void sendFirmware(Message message, byte[] image, int sent, UpdateCallback callback) {
        message.setCallback((msgState, reply) -> {
            if (msgState == MsgState.MSG_REPLY) {
                callback.updateProgress(sent * 100f / image.length);
            }
            if (msgState == MsgState.MSG_TIMEOUT || sent == image.length) {
                callback.updateFinish();
            } else {
                int end = Math.min(sent + Message.MAX_PARAMS, image.length);
                sendFirmware(new Message(Message.FIRMWARE_DATA, Arrays.copyOfRange(image, sent, end)), image, end, callback);
            }
        });
        MessageClient.Instance().sendMessage(message);
    }
}
