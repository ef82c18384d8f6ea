// Stand-in for the media SDK's (com.polly.mobile) answer of the audio server to a mic request.
package com.polly.mobile.mediasdk;

import java.util.ArrayList;
import java.util.List;

public class MsEnableMicRes {
    private final long sid;
    private final long seqId;
    private final long resCode;
    private final long orderVersion;
    private final List<MsMicSeat> micSeats;

    public MsEnableMicRes(long sid, long seqId, long resCode, long orderVersion, List<MsMicSeat> micSeats) {
        this.sid = sid;
        this.seqId = seqId;
        this.resCode = resCode;
        this.orderVersion = orderVersion;
        this.micSeats = micSeats != null ? micSeats : new ArrayList<>();
    }

    public long getSid() {
        return sid;
    }

    public long getSeqId() {
        return seqId;
    }

    public long getResCode() {
        return resCode;
    }

    public long getOrderVersion() {
        return orderVersion;
    }

    public List<MsMicSeat> getMicSeats() {
        return micSeats;
    }
}
