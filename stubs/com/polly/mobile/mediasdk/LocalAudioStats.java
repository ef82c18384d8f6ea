// Stand-in for the media SDK's (com.polly.mobile) LocalAudioStats report; the device-side SDK is not served, so no report is filled.
package com.polly.mobile.mediasdk;

public class LocalAudioStats {
}
