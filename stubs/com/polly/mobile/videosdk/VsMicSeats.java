// Stand-in for the video SDK's (com.polly.mobile) mic seat list pushed by the video server.
package com.polly.mobile.videosdk;

import java.util.ArrayList;
import java.util.List;

public class VsMicSeats {
    private final long sid;
    private final long version;
    private final List<VsMicSeat> micSeats;

    public VsMicSeats(long sid, long version, List<VsMicSeat> micSeats) {
        this.sid = sid;
        this.version = version;
        this.micSeats = micSeats != null ? micSeats : new ArrayList<>();
    }

    public long getSid() {
        return sid;
    }

    public long getVersion() {
        return version;
    }

    public List<VsMicSeat> getMicSeats() {
        return micSeats;
    }
}
