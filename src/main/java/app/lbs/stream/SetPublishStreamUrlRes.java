/*
 * Response with uri 0x4B02 carrying the sequence id, the result code held in the inherited
 * resCode, app id, uid and sid. marshall, size and unmarshall share one field order.
 */
package app.lbs.stream;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import rtc.sdk.core.protocol.LbsResponse;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import common.base.util.codec.DeviceInfo2;

public class SetPublishStreamUrlRes extends LbsResponse {

    public int seqId;
    public String appId;
    public long uid;
    public long sid;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        // resCode sits right after seqId. A synthesized failure sets it to -1 instead of reading
        // it from the wire.
        out.putInt(resCode);
        DeviceInfo2.putString(out, appId);
        out.putLong(uid);
        out.putLong(sid);
        return out;
    }

    @Override
    public int seq() {
        return seqId;
    }

    @Override
    public void setSeq(int seq) {
        seqId = seq;
    }

    @Override
    public int size() {
        // The fixed part is 4 + 4 + 8 + 8 = 24 bytes, plus the encoded size of appId.
        return 4 + 4
                + DeviceInfo2.stringSize(appId) + 8 + 8;
    }

    @Override
    public String toString() {
        return "PCS_SetPublishStreamUrlRes{"
                + "seqId=" + seqId
                + ",resCode=" + resCode
                + ",appId=" + appId
                + ",uid=" + uid
                + ",sid=" + sid
                + '}';
    }

    @Override
    public void unmarshall(ByteBuffer in) {
        try {
            seqId = in.getInt();
            // Decoded into the inherited field, where onRes handlers read the outcome.
            resCode = in.getInt();
            appId = DeviceInfo2.getString(in);
            uid = in.getLong();
            sid = in.getLong();
        } catch (BufferUnderflowException e) {
            // Same conversion as the request: a short buffer becomes an unchecked-thrown
            // InvalidProtocolData, and fields already read keep their new values.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }

    @Override
    public int uri() {
        return 0x4B02;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the checked exception escape without being declared.
        throw (T) thrown;
    }
}
