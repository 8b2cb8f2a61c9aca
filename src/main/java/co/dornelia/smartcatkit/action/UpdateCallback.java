/*
 * LogicAPI's firmware events: start, percent sent, then finish on completion or timeout.
 */
package co.dornelia.smartcatkit.action;

public interface UpdateCallback {
    void updateStart();

    void updateProgress(float progress);

    void updateFinish();
}
