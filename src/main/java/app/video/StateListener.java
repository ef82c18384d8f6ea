/*
 * Callback reporting whether the network is connected after a state change.
 */
package app.video;

public interface StateListener {

    void onStateChanged(boolean isNetworkConnected);
}
