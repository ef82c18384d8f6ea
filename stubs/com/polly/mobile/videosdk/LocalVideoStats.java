// Stand-in for the video SDK's (com.polly.mobile) LocalVideoStats report; the device-side SDK is not served, so no report is filled.
package com.polly.mobile.videosdk;

public class LocalVideoStats {
}
