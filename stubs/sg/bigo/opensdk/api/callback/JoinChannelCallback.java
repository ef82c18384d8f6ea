// Stand-in for the RTC open SDK's (sg.bigo.opensdk) result of a channel join.
package sg.bigo.opensdk.api.callback;

import sg.bigo.opensdk.api.impl.ChannelInfo;

public interface JoinChannelCallback {
    void onSuccess(ChannelInfo info);

    void onFailed(int reason);

    void onTokenVerifyError(String account);
}
