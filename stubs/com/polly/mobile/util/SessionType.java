// Stand-in for the media SDK's (com.polly.mobile) session type.
package com.polly.mobile.util;

public enum SessionType {
    Room
}
