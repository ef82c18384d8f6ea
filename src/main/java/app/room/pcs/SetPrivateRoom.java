/*
 * Encodes and decodes a room request carrying room id, user uid, an access token with its version,
 * an append flag, two uid sets and an app id. The token string sits between accessTokenVer and
 * isAppendFlag, so a fixed int follows a variable-length field; unmarshall must read in exactly
 * the order marshall writes, or every later field shifts. size must count the same fields marshall
 * writes, since callers rely on it to match the encoded length.
 */
package app.room.pcs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import lib.common.core.util.DeviceInfo2;

import rtc.sdk.core.protocol.LbsRequest;

public class SetPrivateRoom implements LbsRequest {
    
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
     * accessToken 版本
     */
    public int accessTokenVer;
    
    /**
     * 房间访问密令
     */
    public String accessToken;
    
    /**
     * 是否增量更新
     */
    public int isAppendFlag;
    
    /**
     * 增加白名单
     */
    public Set<Long> addWhiteUidList = new HashSet<>();
    
    /**
     * 删除白名单
     */
    public Set<Long> delWhiteUidList = new HashSet<>();
    
    /**
     * 应用ID
     */
    public String appId;
    
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(sid);
        out.putLong(uid);
        out.putInt(accessTokenVer);
        // The token goes out before isAppendFlag, so the int's offset depends on the token's
        // encoded length.
        DeviceInfo2.marshallString(out, accessToken);
        out.putInt(isAppendFlag);
        // Both uid sets are HashSets: duplicates are dropped before encoding and uids go out in
        // iteration order, not insertion order. The add set is always written before the delete
        // set.
        DeviceInfo2.marshallCollection(out, addWhiteUidList, Long.class);
        DeviceInfo2.marshallCollection(out, delWhiteUidList, Long.class);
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
        // 28 is seqId 4 + sid 8 + uid 8 + accessTokenVer 4 + isAppendFlag 4; isAppendFlag belongs
        // in the fixed part even though it is written after the token string.
        return  (28
                + DeviceInfo2.calcStringSize(accessToken)
                + DeviceInfo2.calcCollectionSize(addWhiteUidList)
                + DeviceInfo2.calcCollectionSize(delWhiteUidList)
                + DeviceInfo2.calcStringSize(appId));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCS_setPrivateRoom").append("{");
        sb.append("seqId=").append(seqId);
        sb.append(",").append("sid=").append(sid);
        sb.append(",").append("uid=").append(uid);
        sb.append(",").append("accessTokenVer=").append(accessTokenVer);
        sb.append(",").append("accessToken=").append(accessToken);
        sb.append(",").append("isAppendFlag=").append(isAppendFlag);
        sb.append(",").append("addWhiteUidList=").append(addWhiteUidList);
        sb.append(",").append("delWhiteUidList=").append(delWhiteUidList);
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
                this.accessTokenVer = in.getInt();
                this.accessToken = DeviceInfo2.unmarshallString(in);
                // Read only after the token, matching marshall; reading it earlier would take
                // bytes from the string.
                this.isAppendFlag = in.getInt();
                DeviceInfo2.unmarshallCollection(in, this.addWhiteUidList, Long.class);
                DeviceInfo2.unmarshallCollection(in, this.delWhiteUidList, Long.class);
                this.appId = DeviceInfo2.unmarshallString(in);
        } catch (BufferUnderflowException e) {
            // Fields decoded before an underflow stay overwritten on this object.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }
    
    @Override
    public int uri() {
        return 0xe68f;
    }
    
    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
