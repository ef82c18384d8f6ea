/*
 * Encodes and decodes a room request with room id, user uid, a block time, two uid sets and an app
 * id. It has no token; after four fixed-width fields come the two sets and appId through
 * DeviceInfo2 helpers. unmarshall reads in the same order as marshall, and size must add up to
 * what marshall writes.
 */
package app.room.pcs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import lib.common.core.util.DeviceInfo2;

import rtc.sdk.core.protocol.LbsRequest;

public class SetPublicRoom implements LbsRequest {
    
    /**
     * 请求序号
     */
    public int seqId;
    
    /**
     * 房间ID
     */
    public long sid;
    
    /**
     * 用户UID
     */
    public long uid;
    
    /**
     * 黑名单限时
     */
    public int blockTime;
    
    /**
     * Written before blackUidList; both sets must keep that order in marshall and unmarshall.
     */
    public Set<Long> blockUidList = new HashSet<>();
    
    public Set<Long> blackUidList = new HashSet<>();
    
    /**
     * 应用ID
     */
    public String appId;
    
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(sid);
        out.putLong(uid);
        out.putInt(blockTime);
        // HashSets drop duplicate uids and encode them in iteration order, not insertion order.
        DeviceInfo2.marshallCollection(out, blockUidList, Long.class);
        DeviceInfo2.marshallCollection(out, blackUidList, Long.class);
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
        // 24 is seqId 4 + sid 8 + uid 8 + blockTime 4; the two sets and appId add their own
        // encoded sizes.
        return  (24
                + DeviceInfo2.calcCollectionSize(blockUidList)
                + DeviceInfo2.calcCollectionSize(blackUidList)
                + DeviceInfo2.calcStringSize(appId));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCS_setPublicRoom").append("{");
        sb.append("seqId=").append(seqId);
        sb.append(",").append("sid=").append(sid);
        sb.append(",").append("uid=").append(uid);
        sb.append(",").append("blockTime=").append(blockTime);
        sb.append(",").append("blockUidList=").append(blockUidList);
        sb.append(",").append("blackUidList=").append(blackUidList);
        sb.append(",").append("appId=").append(appId);
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public void unmarshall(ByteBuffer in) {
        try {
                this.seqId = in.getInt();
                this.sid = in.getLong();
                this.uid = in.getLong();
                this.blockTime = in.getInt();
                DeviceInfo2.unmarshallCollection(in, this.blockUidList, Long.class);
                DeviceInfo2.unmarshallCollection(in, this.blackUidList, Long.class);
                this.appId = DeviceInfo2.unmarshallString(in);
        } catch (BufferUnderflowException e) {
            // Fields decoded before an underflow stay overwritten on this object.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }
    
    @Override
    public int uri() {
        return 0xe88f;
    }
    
    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
