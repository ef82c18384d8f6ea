/*
 * Encodes and decodes the reply to the blacklist update: seqId, the result code, owner uid and
 * room id, all fixed width. marshall and unmarshall share one order, with resCode second, and size
 * is the constant 24 because nothing in the message varies in length.
 */
package app.room.pcs;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import rtc.sdk.core.protocol.LbsResponse;

public class UpdateRoomBlackListRes extends LbsResponse {
    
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
    
    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        // resCode is inherited from LbsResponse rather than declared here, yet it is part of the
        // wire layout, right after seqId.
        out.putInt(resCode);
        out.putLong(owner);
        out.putLong(sid);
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
        // 24 is seqId 4 + resCode 4 + owner 8 + sid 8.
        return  24;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PCS_UpdateRoomBlackListRes").append("{");
        sb.append("seqId=").append(seqId);
        sb.append(",").append("resCode=").append(resCode);
        sb.append(",").append("owner=").append(owner);
        sb.append(",").append("sid=").append(sid);
        sb.append("}");
        return sb.toString();
    }
    
    @Override
    public void unmarshall(ByteBuffer in) {
        try {
                this.seqId = in.getInt();
                this.resCode = in.getInt();
                this.owner = in.getLong();
                this.sid = in.getLong();
        } catch (BufferUnderflowException e) {
            // A short buffer reaches callers as InvalidProtocolData, not BufferUnderflowException.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }
    
    @Override
    public int uri() {
        return 0xed8f;
    }
    
    /**
     * 不声明即抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
