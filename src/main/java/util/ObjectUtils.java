/*
 * Supplies a null-tolerant equality check and a builder for toString text such as SimpleName{a=1,
 * b=x}. The helper collects name=value strings in call order. Its toString joins them with commas
 * inside braces after the object's simple class name.
 */
package util;

import java.util.ArrayList;
import java.util.List;

public final class ObjectUtils {

    /**
     * True when both are the same reference or both are null. Otherwise it uses a.equals(b), so a
     * null a with a non-null b gives false.
     */
    public static boolean equal(Object a,  Object b) {
        return a == b || a != null && a.equals(b);
    }

    public static ObjectUtils.ToStringHelper toStringHelper(Object object) {
        return new ObjectUtils.ToStringHelper(object);
    }

    public static final class ToStringHelper {
        private Object object;
        private List<String> fields;

        public ToStringHelper(Object object) {
            if (object == null) {
                throw new NullPointerException("null reference");
            } else {
                this.object = object;
                this.fields = new ArrayList<>();
            }
        }

        public final ObjectUtils.ToStringHelper addField(String fieldName,  Object value) {
            // The value goes through string concatenation, so a null value shows as "null".
            String field = fieldName + "=" + value;
            Preconditions.requireNonEmpty(field);
            this.fields.add(field);
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder builder = (new StringBuilder(100))
                    .append(this.object.getClass().getSimpleName()).append('{');
            int size = this.fields.size();

            // No separator follows the last field. With no fields the result is SimpleName{}.
            for (int i = 0; i < size; ++i) {
                builder.append(this.fields.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }

            return builder.append('}').toString();
        }
    }
}
