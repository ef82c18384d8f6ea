// Stand-in for the RTC SDK's (rtc.sdk.core) protocol message to the LBS server.
package rtc.sdk.core.protocol;

import java.nio.ByteBuffer;

public interface LbsRequest {
    ByteBuffer marshall(ByteBuffer out);

    void unmarshall(ByteBuffer in);

    int size();

    int seq();

    void setSeq(int seq);

    int uri();
}
