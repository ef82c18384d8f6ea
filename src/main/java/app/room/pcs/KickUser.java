/*
 * Encodes and decodes one room request: owner uid, room id, block time, kickAll, token version and
 * token, a set of uids, and an app id. marshall writes the six fixed-width fields first and then
 * the token, the uid set and appId through DeviceInfo2 helpers, and unmarshall reads them back in
 * exactly that order. size must add up to what marshall writes, so a field added to or moved in
 * one of these three methods has to change in all three.
 */
package app.room.pcs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import lib.common.core.util.DeviceInfo2;

import rtc.sdk.core.protocol.LbsRequest;

public class KickUser implements LbsRequest {
    
    /**
     * 请求序号
     */
    public int seqId;
    
    /**
     * 房主uid
     */
    public long owner;
    
    /**
     * 房间id
     */
    public long sid;
    
    /**
     * 黑名单限时
     */
    public int blockTime;
    
    /**
     * Sent as a 4-byte int between blockTime and tokenVer; it is counted in the fixed 32 bytes of
     * size.
     */
    public int kickAll;
    
    /**
     * Token版本
     */
    public int tokenVer;
    
    /**
     * 验证token
     */
    public String token;
    
    /**
     * 被踢uid列表
     */
    public Set<Long> kickUids = new HashSet<>();
    
    /**
     * 应用ID
     */
    public String appId;
    
    /**
     * Assumes out has at least size() bytes remaining; otherwise ByteBuffer throws
     * BufferOverflowException partway through, leaving a partial message in the buffer.
     */
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(owner);
        out.putLong(sid);
        out.putInt(blockTime);
        out.putInt(kickAll);
        out.putInt(tokenVer);
        DeviceInfo2.marshallString(out, token);
        // kickUids is a HashSet, so duplicate uids are already collapsed and they go out in the
        // set's iteration order, not the order they were added.
        DeviceInfo2.marshallCollection(out, kickUids, Long.class);
        DeviceInfo2.marshallString(out, appId);
        return out;
    }
    
    @Override
    public int seq() {
        return this.seqId;
    }
    
    @Override
    public void setSeq(int seq) {
        this.seqId = seq;
    }
    
    @Override
    public int size() {
        // 32 is seqId 4 + owner 8 + sid 8 + blockTime 4 + kickAll 4 + tokenVer 4; the variable
        // parts come from the same helpers family that encodes them.
        return  (32
                + DeviceInfo2.calcStringSize(token)
                + DeviceInfo2.calcCollectionSize(kickUids)
                + DeviceInfo2.calcStringSize(appId));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCS_KickUser").append("{");
        sb.append("seqId=").append(seqId);
        sb.append(",").append("owner=").append(owner);
        sb.append(",").append("sid=").append(sid);
        sb.append(",").append("blockTime=").append(blockTime);
        sb.append(",").append("kickAll=").append(kickAll);
        sb.append(",").append("tokenVer=").append(tokenVer);
        sb.append(",").append("token=").append(token);
        sb.append(",").append("kickUids=").append(kickUids);
        sb.append(",").append("appId=").append(appId);
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public void unmarshall(ByteBuffer in) {
        try {
                this.seqId = in.getInt();
                this.owner = in.getLong();
                this.sid = in.getLong();
                this.blockTime = in.getInt();
                this.kickAll = in.getInt();
                this.tokenVer = in.getInt();
                this.token = DeviceInfo2.unmarshallString(in);
                DeviceInfo2.unmarshallCollection(in, this.kickUids, Long.class);
                this.appId = DeviceInfo2.unmarshallString(in);
        } catch (BufferUnderflowException e) {
            // If the buffer ends early, the fields read before that point have already been
            // overwritten on this object.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }
    
    @Override
    public int uri() {
        return 0xea8f;
    }
    
    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at run time, so t is thrown as is; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) t;
    }
}
