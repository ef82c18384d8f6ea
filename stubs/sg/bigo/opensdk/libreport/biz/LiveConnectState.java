// Stand-in for the RTC open SDK's (sg.bigo.opensdk) video connection states.
package sg.bigo.opensdk.libreport.biz;

public enum LiveConnectState {
    VS_DISCONNECTED(0),
    VS_CONNECTING(1),
    VS_CONNECTED(2),
    VS_RECONNECTING(3),
    VS_CONNECTFAILED(4),
    VS_P2PCONNECTED(5),
    VS_P2PDISCONNECTED(6);

    private final int state;

    LiveConnectState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
