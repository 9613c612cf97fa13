/*
 * Callback with no arguments, called when an order sync finishes.
 */
package asc.inappbilling.interfaces;

public interface AscSyncOrderFinishedDelegate {
    void onAscSyncOrderFinished();

}
