/*
 * Event with source 2 carrying an SDK event type, stamped at construction with RtmUtils.getNow()
 * under "time".
 */
package sdk.rtc.event;

import kotlin.jvm.internal.Intrinsics;

import sdk.rtc.util.RtmUtils;

public final class SdkEvent extends Event
{
	public final int type;

	public SdkEvent(int type)
	{
		super(2);
		this.type = type;
		Long now = RtmUtils.getNow();
		Intrinsics.checkExpressionValueIsNotNull(now, "Utils.getNow()");
		putValue("time", now);
	}

	public final String toString()
	{
		return (new StringBuilder("SDKEvent(type=")).append(type).append(")").append(super.toString()).toString();
	}

}
