// Stand-in for the video SDK's (com.polly.mobile) answer of the video server to a mic request.
package com.polly.mobile.videosdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reply fields as given, except a null seat list becomes an empty ArrayList.
 */
public class VsEnableMicRes {
    private final long sid;
    private final long seqId;
    private final long resCode;
    private final long orderVersion;
    private final List<VsMicSeat> micSeats;

    public VsEnableMicRes(long sid, long seqId, long resCode, long orderVersion, List<VsMicSeat> micSeats) {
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

    public List<VsMicSeat> getMicSeats() {
        return micSeats;
    }
}
