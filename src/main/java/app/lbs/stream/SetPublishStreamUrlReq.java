/*
 * Request with uri 0x4802 carrying the sequence id, app id, token, uid, sid, channel name, join
 * timestamp, type byte, url and cert type. marshall, size and unmarshall must list the fields in
 * the same order and widths, or the peer misreads every field after the first mismatch.
 */
package app.lbs.stream;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import rtc.sdk.core.protocol.LbsRequest;

import sg.bigo.opensdk.proto.InvalidProtocolData;

import common.base.util.codec.DeviceInfo2;

public class SetPublishStreamUrlReq implements LbsRequest {
    public int seqId;
    public String appId;
    public String token;
    public long uid;
    public long sid;
    public String channelName;
    public long joinChannelTs;
    public byte type;
    public String url;
    public byte certType;

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // Strings go through DeviceInfo2, so their width depends on its encoding; the numbers are
        // fixed width.
        out.putInt(seqId);
        DeviceInfo2.putString(out, appId);
        DeviceInfo2.putString(out, token);
        out.putLong(uid);
        out.putLong(sid);
        DeviceInfo2.putString(out, channelName);
        out.putLong(joinChannelTs);
        out.put(type);
        DeviceInfo2.putString(out, url);
        out.put(certType);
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
        // The fixed part is 4 + 8 + 8 + 8 + 1 + 1 = 30 bytes; the four string sizes are added to
        // that.
        return 4
                + DeviceInfo2.stringSize(appId)
                + DeviceInfo2.stringSize(token)
                + 8
                + 8
                + DeviceInfo2.stringSize(channelName)
                + 8
                + 1
                + DeviceInfo2.stringSize(url)
                + 1;
    }

    @Override
    public String toString() {
        return "PCS_SetPublishStreamUrl{" + "seqId=" + seqId
                + ",appId=" + appId
                + ",token=" + token
                + ",uid=" + uid
                + ",sid=" + sid
                + ",channelName=" + channelName
                + ",joinchannelTs=" + joinChannelTs
                + ",type=" + type
                + ",url=" + url
                + ",certType=" + certType + '}';
    }

    @Override
    public void unmarshall(ByteBuffer in) {
        // On a short buffer, fields read before the underflow keep their new values and the rest
        // keep their old ones.
        try {
            seqId = in.getInt();
            appId = DeviceInfo2.getString(in);
            token = DeviceInfo2.getString(in);
            uid = in.getLong();
            sid = in.getLong();
            channelName = DeviceInfo2.getString(in);
            joinChannelTs = in.getLong();
            type = in.get();
            url = DeviceInfo2.getString(in);
            certType = in.get();
        } catch (BufferUnderflowException e) {
            // Wraps the underflow in InvalidProtocolData and throws it without a throws clause.
            throw sneakyThrow(new InvalidProtocolData(e));
        }
    }

    @Override
    public int uri() {
        return 0x4802;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes the compiler. The declared
        // return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
