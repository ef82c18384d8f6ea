// Stand-in for the media SDK's (com.polly.mobile) RTMP push error codes.
package com.polly.mobile.mediasdk;

public enum KMediaRtmpStreamErrCode {
    OK,
    INVALID_ARGUMENT,
    CONNECTION_FAILED,
    INTERNAL_SERVER_ERROR
}
