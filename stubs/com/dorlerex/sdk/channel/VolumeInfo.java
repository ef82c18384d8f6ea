// Stand-in for the voice SDK's (com.dorlerex.sdk) volume of one speaker.
package com.dorlerex.sdk.channel;

public class VolumeInfo {
    public long uid;
    public int vad;
    public int volume;
}
