// Stand-in for the media SDK's (com.polly.mobile) listener for configs pushed by the server.
package com.polly.mobile.mediasdk;

import java.util.HashMap;

public interface OnMediaConfigsCallback {
    void onMediaConfigsUpdate(HashMap<Integer, Integer> configs);
}
