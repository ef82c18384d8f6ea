// Stand-in for the voice SDK's (com.dorlerex.sdk) raw audio observer; onData gets size bytes of PCM.
package com.dorlerex.sdk.channel;

import java.nio.ByteBuffer;

public interface DataObserver {
    boolean onData(ByteBuffer data, int size);
}
