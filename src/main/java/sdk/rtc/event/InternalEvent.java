/*
 * Event with source 0 and no type; its constructor is protected.
 */
package sdk.rtc.event;

public final class InternalEvent extends Event
{

	protected InternalEvent()
	{
		super(0);
	}

}
