// Stand-in for the RTC SDK's protocol codec: a string is a 2-byte length and its UTF-8 bytes, a collection
// a 4-byte count and its elements (Long, Integer, Short, Byte or String), in the buffer's byte order.
package lib.common.core.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static void marshallString(ByteBuffer out, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        out.putShort((short) bytes.length);
        out.put(bytes);
    }

    public static String unmarshallString(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xffff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static int calcStringSize(String value) {
        return 2 + (value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length);
    }

    public static <T> void marshallCollection(ByteBuffer out, Collection<T> values, Class<T> type) {
        out.putInt(values == null ? 0 : values.size());
        if (values != null) {
            for (T value : values) {
                if (value instanceof Long) {
                    out.putLong((Long) value);
                } else if (value instanceof Integer) {
                    out.putInt((Integer) value);
                } else if (value instanceof Short) {
                    out.putShort((Short) value);
                } else if (value instanceof Byte) {
                    out.put((Byte) value);
                } else if (value instanceof String) {
                    marshallString(out, (String) value);
                } else {
                    throw new IllegalArgumentException("cannot marshall " + type);
                }
            }
        }
    }

    public static <T> void unmarshallCollection(ByteBuffer in, Collection<T> values, Class<T> type) {
        int count = in.getInt();
        for (int i = 0; i < count; i++) {
            Object value;
            if (type == Long.class) {
                value = in.getLong();
            } else if (type == Integer.class) {
                value = in.getInt();
            } else if (type == Short.class) {
                value = in.getShort();
            } else if (type == Byte.class) {
                value = in.get();
            } else if (type == String.class) {
                value = unmarshallString(in);
            } else {
                throw new IllegalArgumentException("cannot unmarshall " + type);
            }
            values.add(type.cast(value));
        }
    }

    public static int calcCollectionSize(Collection<?> values) {
        int size = 4;
        if (values != null) {
            for (Object value : values) {
                if (value instanceof Long) {
                    size += 8;
                } else if (value instanceof Integer) {
                    size += 4;
                } else if (value instanceof Short) {
                    size += 2;
                } else if (value instanceof Byte) {
                    size += 1;
                } else if (value instanceof String) {
                    size += calcStringSize((String) value);
                }
            }
        }
        return size;
    }
}
