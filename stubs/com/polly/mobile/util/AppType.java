// Stand-in for the media SDK's (com.polly.mobile) application type, a device-side SDK that no registry serves.
package com.polly.mobile.util;

public enum AppType {
    MultiConference
}
