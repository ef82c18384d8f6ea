// Stand-in for the RTC open SDK's (sg.bigo.opensdk) receiver of side information sent along the media.
package sg.bigo.opensdk.api.callback;

import java.nio.ByteBuffer;

public interface BigoMediaSideCallback {
    void onRecvMediaSideInfo(long uid, ByteBuffer info, int type);
}
