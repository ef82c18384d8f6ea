// Stand-in for the media SDK's (com.polly.mobile) application sub-type.
package com.polly.mobile.util;

public enum AppSubType {
    MultiConferenceParty,
    MultiConferencePartyAudio
}
