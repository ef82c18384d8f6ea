// Stand-in for the RTC open SDK's (sg.bigo.opensdk) channel manager as the media services see it.
package sg.bigo.opensdk.api;

import java.util.List;

import sg.bigo.opensdk.api.struct.ChannelMicUser;

public interface IChannelManagerEx {
    List<ChannelMicUser> getChannelUser();

    void onConnectionStateChanged(int state, int reason);

    void onQueryChannelUserListResult(long[] result);

    void onQueryChannelUserListTimeout(long[] request);

    void regetChannelReq(long userId, long elapsedTime);
}
