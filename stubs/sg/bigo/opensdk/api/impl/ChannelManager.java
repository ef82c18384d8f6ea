// Stand-in for the RTC open SDK's (sg.bigo.opensdk) channel manager: the extra info of each channel by sid.
package sg.bigo.opensdk.api.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {
    public static final Map<Long, String> sChannelExtraInfos = new ConcurrentHashMap<>();
}
