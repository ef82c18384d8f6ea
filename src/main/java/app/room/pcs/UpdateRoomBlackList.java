/*
 * Encodes and decodes a room request with owner uid, room id, a token and its version, a set of
 * uids to add, a set to remove, and an app id. marshall writes the three fixed-width fields after
 * seqId, then the token, both sets and appId through DeviceInfo2 helpers; unmarshall reads them in
 * exactly that order. size must add up to what marshall writes, so a field changed in one of these
 * methods has to change in all three.
 */
package app.room.pcs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import lib.common.core.util.DeviceInfo2;

import rtc.sdk.core.protocol.LbsRequest;

public class UpdateRoomBlackList implements LbsRequest {
    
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
     * Token版本
     */
    public int tokenVer;
    
    /**
     * 验证token
     */
    public String token;
    
    /**
     * 拉入黑名单uid列表
     */
    public Set<Long> addBlackList = new HashSet<>();
    
    /**
     * 移除黑名单uid列表
     */
    public Set<Long> delBlackList = new HashSet<>();
    
    /**
     * 应用ID
     */
    public String appId;
    
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(owner);
        out.putLong(sid);
        out.putInt(tokenVer);
        DeviceInfo2.marshallString(out, token);
        // Both sets are HashSets, so duplicates are dropped and uids go out in iteration order.
        // The add set is always encoded before the remove set, and a uid present in both is sent
        // in both.
        DeviceInfo2.marshallCollection(out, addBlackList, Long.class);
        DeviceInfo2.marshallCollection(out, delBlackList, Long.class);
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
        // 24 is seqId 4 + owner 8 + sid 8 + tokenVer 4; the token, both sets and appId add their
        // own encoded sizes.
        return  (24
                + DeviceInfo2.calcStringSize(token)
                + DeviceInfo2.calcCollectionSize(addBlackList)
                + DeviceInfo2.calcCollectionSize(delBlackList)
                + DeviceInfo2.calcStringSize(appId));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCS_UpdateRoomBlackList").append("{");
        sb.append("seqId=").append(seqId);
        sb.append(",").append("owner=").append(owner);
        sb.append(",").append("sid=").append(sid);
        sb.append(",").append("tokenVer=").append(tokenVer);
        sb.append(",").append("token=").append(token);
        sb.append(",").append("addBlackList=").append(addBlackList);
        sb.append(",").append("delBlackList=").append(delBlackList);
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
                this.tokenVer = in.getInt();
                this.token = DeviceInfo2.unmarshallString(in);
                DeviceInfo2.unmarshallCollection(in, this.addBlackList, Long.class);
                DeviceInfo2.unmarshallCollection(in, this.delBlackList, Long.class);
                this.appId = DeviceInfo2.unmarshallString(in);
        } catch (BufferUnderflowException e) {
            // Fields decoded before an underflow stay overwritten on this object.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }
    
    @Override
    public int uri() {
        return 0xec8f;
    }
    
    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
