// Stand-in for the voice SDK's (com.dorlerex.sdk) network statistics of a channel.
package com.dorlerex.sdk.channel;

public class RtcStat {
    public final int mRttAverage;
    public final int mUpLossRate;
    public final int mRxKbps;
    public final int mTxKbps;
    public int mJitter;

    public RtcStat(int rttMs, int lostRate, int rxKbps, int txKbps) {
        this.mRttAverage = rttMs;
        this.mUpLossRate = lostRate;
        this.mRxKbps = rxKbps;
        this.mTxKbps = txKbps;
    }
}
