/*
 * Start and finish signals that LogicAPI gives for a playing music track.
 */
package co.dornelia.smartcatkit.action;

public interface ActionCallback {
    void onActionStart();

    void onActionFinish();
}
