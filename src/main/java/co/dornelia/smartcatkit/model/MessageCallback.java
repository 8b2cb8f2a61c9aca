/*
 * Called once per sent message, with either the matching reply or a timeout.
 */
package co.dornelia.smartcatkit.model;

public interface MessageCallback {
    enum MsgState { MSG_REPLY, MSG_TIMEOUT }

    void onMsgReply(MsgState msgState, Message msg);
}
