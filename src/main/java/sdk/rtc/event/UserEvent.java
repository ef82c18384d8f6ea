/*
 * Event with source 1 plus a type, stamped with the current time at construction. The static
 * factory turns a ProxyInfo into a type-24 result event, copying the response fields only when
 * isSuccess reports true.
 */
package sdk.rtc.event;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import sdk.rtc.protocol.ProxyInfo;
import sdk.rtc.util.RtmUtils;

import sg.bigo.opensdk.rtm.IpInfo;

public class UserEvent extends Event
{
	public static final UserEventFactory factory = new UserEventFactory();

	public final int type;

	public UserEvent(int type)
	{
		super(1);
		this.type = type;
		Long now = RtmUtils.getNow();
		Intrinsics.checkExpressionValueIsNotNull(now, "Utils.getNow()");
		putValue("time", now);
	}

	public static final class UserEventFactory
	{
		
		public final Event createResultEvent(ProxyInfo res, long time, boolean ispk)
		{
			Event event = new UserEvent(24);
			// A null response yields a bare type-24 event holding only "time".
			if (res == null)
			{
				return event;
			}
			// resCode is recorded for every non-null response; the remaining fields are added only
			// on success.
			event.putValue("resCode", res.resCode);
			if (res.isSuccess())
			{
				event.putValue("uid", res.uid);
				String channelName = res.channelName;
				Intrinsics.checkExpressionValueIsNotNull(channelName, "res.channelName");
				event.putValue("channelName", channelName);
				event.putValue("sid", res.sid);
				// elapsedTime comes from the caller's time argument, not from the response.
				event.putValue("elapsedTime", time);
				event.putValue("appId", res.appId);
				event.putValue("serverTs", res.serverTs);
				event.putValue("tokenRemainSeconds", res.tokenRemainSeconds);
				List<IpInfo> mediaProxies = res.mediaProxyInfo;
				// The Intrinsics checks throw if channelName or either proxy list is null on
				// success.
				Intrinsics.checkExpressionValueIsNotNull(mediaProxies, "res.mediaProxyInfo");
				event.putValue("msIp", mediaProxies);
				List<IpInfo> videoProxies = res.videoProxyInfo;
				Intrinsics.checkExpressionValueIsNotNull(videoProxies, "res.videoProxyInfo");
				event.putValue("vsIp", videoProxies);
				event.putValue("ispk", ispk);
				Object reportInterval = res.reportInterval;
				// Compared as a byte: any value whose byteValue is 0 or negative is replaced by
				// Byte 3, so 5 stays 5 while 0 becomes 3.
				if (Intrinsics.compare(((Number) reportInterval).byteValue(), (byte) 0) <= 0)
				{
					reportInterval = Byte.valueOf((byte) 3);
				}
				Intrinsics.checkExpressionValueIsNotNull(reportInterval, "if (res.reportInterval <\u20263 else res.reportInterval");
				event.putValue("reportInterval", reportInterval);
				// A non-positive createChannelTs falls back to createSeconds times 1000, computed
				// in long arithmetic; createSeconds 1700 gives 1700000.
				long timestampMs = res.createChannelTs;
				if (timestampMs <= 0L)
				{
					timestampMs = (long) res.createSeconds * 1000;
				}
				event.putValue("createChannelTs", Long.valueOf(timestampMs));
				// joinChannelTs uses the same fallback, scaling serverTs by 1000, while serverTs
				// itself was stored unscaled above.
				timestampMs = res.joinChannelTs;
				if (timestampMs <= 0L)
				{
					timestampMs = (long) res.serverTs * 1000;
				}
				event.putValue("joinChannelTs", Long.valueOf(timestampMs));
			}

			return event;
		}
	}


	public final String toString()
	{
		return (new StringBuilder("UserEvent(type=")).append(type).append(")").append(super.toString()).toString();
	}

}
