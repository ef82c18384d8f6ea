// Stand-in for the RTC open SDK's (sg.bigo.opensdk) converter from its own structures to the media SDK's.
package sg.bigo.opensdk.api.impl;

import com.polly.mobile.mediasdk.IPInfo;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.opensdk.api.struct.VideoRenderInfo;
import sg.bigo.opensdk.rtm.IpInfo;

public final class EntityTransverter {
    private EntityTransverter() {
    }

    public static List<IPInfo> toIpInfoList(List<IpInfo> ipInfos) {
        List<IPInfo> result = new ArrayList<>();
        if (ipInfos != null) {
            for (IpInfo info : ipInfos) {
                result.add(new IPInfo(info.ip, info.tcpPorts, info.udpPorts));
            }
        }
        return result;
    }

    /** The video SDK takes the render info as it is; an entry without a user is dropped (null). */
    public static VideoRenderInfo toInteractiveUserInfo(VideoRenderInfo info) {
        return info != null && info.uid != 0 ? info : null;
    }
}
