// Stand-in for the video SDK's (com.polly.mobile) shared interface of YYVideo.
package com.polly.mobile.videosdk;

import java.util.Map;

public class YYVideoInterface {
    public interface SdkDataListener {
        Map<Integer, Long> getGlobalRecvUdpPortMap();

        void clearGlobalRecvUdpPortMap();

        void eraseGlobalRecvUdpPort(int port);

        void insertGlobalRecvUdpPort(int port, long value);
    }

    public static void setProxy(boolean enable, int ip, short port) {
    }
}
