// Stand-in for the media SDK's (com.polly.mobile) mic seat list pushed by the audio server.
package com.polly.mobile.mediasdk;

import java.util.ArrayList;
import java.util.List;

public class MsMicSeats {
    private final long sid;
    private final long version;
    private final List<MsMicSeat> micSeats;

    public MsMicSeats(long sid, long version, List<MsMicSeat> micSeats) {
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

    public List<MsMicSeat> getMicSeats() {
        return micSeats;
    }
}
