package sdk.rtc.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.ULong;

/**
 * Key-value payload tagged with a source: 0 internal, 1 user, 2 SDK, 3 device. Typed getters never
 * throw on a missing key or the wrong type; they return false, 0, "" or an empty list instead.
 */
public abstract class Event
{
	public final Map<String, Object> data;

	public final boolean getBoolean(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Boolean))
		{
			return false;
		}
		return ((Boolean) obj).booleanValue();
	}

	public final byte getBooleanAsByte(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Boolean))
		{
			return 0;
		}
		if (((Boolean) obj).booleanValue())
		{
			return 1;
		}
		return 0;
	}

	public final byte getByte(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Byte))
		{
			return 0;
		}
		// Needs an exact Byte. A value stored as an Integer reads as 0 here, and the same holds
		// for the other numeric getters.
		return ((Number) obj).byteValue();
	}

	public final int getInt(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Integer))
		{
			return 0;
		}
		return ((Integer) obj).intValue();
	}

	public final <T> List<T> getList(String s)
	{
		ArrayList arraylist;
		Object obj;
		// Returns a fresh copy, so callers can change it without touching data.
		arraylist = new ArrayList();
		obj = this.data.get(s);
		if (obj != null && (obj instanceof List))
		{
			arraylist.addAll((List) obj);
		}
		return arraylist;
	}

	public final long getLong(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Long))
		{
			return 0L;
		}
		return ((Number) obj).longValue();
	}

	public final long getNumber(String s)
	{
		Object obj;
		obj = this.data.get(s);
		// Reads only a ULong; a plain Long under the same key gives 0.
		if (obj == null || !(obj instanceof ULong))
		{
			return 0L;
		}
		return Long.parseUnsignedLong(obj.toString());
	}

	public final short getShort(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof Short))
		{
			return 0;
		}
		return ((Number) obj).shortValue();
	}

	public final String getString(String s)
	{
		Object obj;
		obj = this.data.get(s);
		if (obj == null || !(obj instanceof String))
		{
			return "";
		}
		return (String) obj;
	}

	public final void putValue(String s, Object obj)
	{
		// Replaces any earlier value stored under the key.
		this.data.put(s, obj);
	}

	public String toString()
	{
		return (new StringBuilder("IEvent(source=")).append(source).append(", data=").append(data).append(")")
				.toString();
	}

	public final int source;

	public Event(int i)
	{
		source = i;
		// Insertion order is kept, so toString lists "time" first.
		data = new LinkedHashMap();
	}
}
