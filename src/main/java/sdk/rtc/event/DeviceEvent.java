/*
 * Event with source 3 carrying a device event type, stamped at construction with RtmUtils.getNow()
 * under the key "time".
 */
package sdk.rtc.event;

import kotlin.jvm.internal.Intrinsics;

import sdk.rtc.util.RtmUtils;

public final class DeviceEvent extends Event
{
	public final int type;

	public DeviceEvent(int type)
	{
		super(3);
		this.type = type;
		Long now = RtmUtils.getNow();
		Intrinsics.checkExpressionValueIsNotNull(now, "Utils.getNow()");
		putValue("time", now);
	}

	public final String toString()
	{
		// Yields, for example, "DeviceEvent(type=2)IEvent(source=3, data={time=...})".
		return (new StringBuilder("DeviceEvent(type=")).append(type).append(")").append(super.toString()).toString();
	}

}
