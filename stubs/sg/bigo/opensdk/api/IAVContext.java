// Stand-in for the RTC open SDK's (sg.bigo.opensdk) engine context that its media services read.
package sg.bigo.opensdk.api;

import android.content.Context;

import sg.bigo.opensdk.api.impl.ApolloConfig;
import sg.bigo.opensdk.api.impl.ClientConfig;
import sg.bigo.opensdk.api.impl.MediaSdkState;

public interface IAVContext {
    Context getContext();

    IAVEngineCallbackEx getAVEngineCallback();

    IChannelManagerEx getChannelManager();

    IUserMicConnector getUserMicConnector();

    IStatisticsManager getStatisticsManager();

    ApolloConfig getApolloConfig();

    ClientConfig getClientConfig();

    MediaSdkState getMediaSdkState();
}
