/*
 * Base for all events: a fixed int source and a key-value data map. putValue writes entries, and
 * each typed getter returns the stored value only when it has exactly that boxed type. Otherwise
 * it falls back to false, 0, an empty string or an empty list, so an Integer stored under "x"
 * reads as 0 through getLong.
 */
package sdk.rtc.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.ULong;

public abstract class Event
{
	public final Map<String, Object> data;

	public final boolean getBoolean(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Boolean))
		{
			return false;
		}
		return ((Boolean) value).booleanValue();
	}

	/**
	 * Maps a stored true to 1; false, a missing key or a non-Boolean value all give 0.
	 */
	public final byte getBooleanAsByte(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Boolean))
		{
			return 0;
		}
		if (((Boolean) value).booleanValue())
		{
			return 1;
		}
		return 0;
	}

	public final byte getByte(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Byte))
		{
			return 0;
		}
		return ((Number) value).byteValue();
	}

	public final int getInt(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Integer))
		{
			return 0;
		}
		return ((Integer) value).intValue();
	}

	public final <T> List<T> getList(String key)
	{
		ArrayList arraylist;
		Object value;
		arraylist = new ArrayList();
		value = this.data.get(key);
		if (value != null && (value instanceof List))
		{
			// Copies the elements into a fresh list, so adding to the result leaves the stored
			// list unchanged.
			arraylist.addAll((List) value);
		}
		return arraylist;
	}

	public final long getLong(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Long))
		{
			return 0L;
		}
		return ((Number) value).longValue();
	}

	public final long getNumber(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof ULong))
		{
			return 0L;
		}
		// Reads a Kotlin ULong through its decimal string, so values above Long.MAX_VALUE wrap:
		// 18446744073709551615 comes back as -1.
		return Long.parseUnsignedLong(value.toString());
	}

	public final short getShort(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof Short))
		{
			return 0;
		}
		return ((Number) value).shortValue();
	}

	public final String getString(String key)
	{
		Object value;
		value = this.data.get(key);
		if (value == null || !(value instanceof String))
		{
			return "";
		}
		return (String) value;
	}

	public final void putValue(String key, Object value)
	{
		this.data.put(key, value);
	}

	public String toString()
	{
		return (new StringBuilder("IEvent(source=")).append(source).append(", data=").append(data).append(")")
				.toString();
	}

	public final int source;

	public Event(int source)
	{
		this.source = source;
		// LinkedHashMap keeps insertion order, so toString lists keys in the order they were put.
		data = new LinkedHashMap();
	}
}
