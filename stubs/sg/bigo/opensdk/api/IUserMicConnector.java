// Stand-in for the RTC open SDK's (sg.bigo.opensdk) mic seat bookkeeping as the media services see it.
package sg.bigo.opensdk.api;

import java.util.HashMap;

import sg.bigo.opensdk.api.struct.ChannelMicUser;

public interface IUserMicConnector {
    String getNowChannelNameBySid(long sid);

    void onSendClientRoleResult(int mediaType, long sid, long seqId, long resCode, long orderVersion, HashMap<Long, ChannelMicUser> seats);

    void onMicStatusUpdate(int mediaType, long sid, long version, HashMap<Long, ChannelMicUser> seats);

    void onSendClientRoleTimeout(long[] request, int mediaType);
}
