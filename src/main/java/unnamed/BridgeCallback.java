/*
 * Receives one page action through the bridge, after Bridge.dispatch routed it by name.
 */
package unnamed;

/**
 * Handler of one JS bridge action: action is the name it was registered under, data the JSON text
 * the page sent with it. Runs on the main thread.
 */
public interface BridgeCallback {
    void onCall(String action, String data);
}
