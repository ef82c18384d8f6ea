// Stand-in for the LINE login SDK's (com.linecorp.linesdk) result codes.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR
}
