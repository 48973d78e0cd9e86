/*
 * Turns each typed attribute value of a binary XML file back into text through one subclass per
 * data type. Dimension, fraction and leftover types pass their raw data to Android's
 * TypedValue.coerceToString. Colours, ints, hex and booleans are formatted here. Resource ids ask
 * the optional PathResolver for a name, and strings look up an index in a StringTable. NullValue
 * is one shared instance that yields null, so a caller such as AttributeNode falls back to the raw
 * string.
 */
package com.fenterex;

import android.util.TypedValue;

/**
 * A typed attribute value of a binary XML file (Res_value), by its data type.
 */
public abstract class ChunkValue {

    /**
     * The value as text; resources (may be null) names resource references. Null when there is no value.
     */
    public abstract String toStringValue(PathResolver resources);

    public static class DimensionValue extends ChunkValue {
        private final int data;

        public DimensionValue(int data) {
            this.data = data;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // Android unpacks the value and its unit from the packed int and prints the number
            // with a unit suffix.
            return TypedValue.coerceToString(TypedValue.TYPE_DIMENSION, data);
        }
    }

    public static class FractionValue extends ChunkValue {
        private final int data;

        public FractionValue(int data) {
            this.data = data;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            return TypedValue.coerceToString(TypedValue.TYPE_FRACTION, data);
        }
    }

    public static class ColorValue extends ChunkValue {
        private final int value;
        private final int digits;

        public ColorValue(int value, int digits) {
            this.value = value;
            this.digits = digits;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // With fewer than 8 digits the alpha byte is masked off, so 0xFF336699 with digits 6
            // becomes 0x336699. With 8 digits all 32 bits are kept as an unsigned long.
            long v = digits < 8 ? value & 0xFFFFFFL : value & 0xFFFFFFFFL;
            // The digit count sets the zero-padded minimum width. For example, value 0x0000AB with
            // digits 6 prints #0000ab.
            return String.format("#%0" + digits + "x", v);
        }
    }

    public static class ResourceIdValue extends ChunkValue {
        private final int id;

        public ResourceIdValue(int id) {
            this.id = id;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // The mask widens the id without sign extension, so 0x80000001 is looked up as
            // 2147483649. A null resolver or an unknown id falls through to the hex form.
            String name = resources == null ? null : resources.resolve(id & 0xFFFFFFFFL);
            // An id with no name prints as @ plus eight hex digits, for example 0x01010000 gives
            // @0x01010000.
            return name != null ? name : "@" + String.format("0x%08x", id);
        }
    }

    public static class IntValue extends ChunkValue {
        private final int value;

        public IntValue(int value) {
            this.value = value;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            return String.valueOf(value);
        }
    }

    public static class HexValue extends ChunkValue {
        private final int value;

        public HexValue(int value) {
            this.value = value;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // The hex is unsigned and unpadded: -1 gives 0xffffffff and 16 gives 0x10.
            return "0x" + Integer.toHexString(value);
        }
    }

    public static class BoolValue extends ChunkValue {
        private final int value;

        public BoolValue(int value) {
            this.value = value;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // Any non-zero data, such as 1 or -1, prints true; only 0 prints false.
            return String.valueOf(value != 0);
        }
    }

    public static class StringValue extends ChunkValue {
        private final int index;
        private final StringTable table;

        public StringValue(int index, StringTable table) {
            this.index = index;
            this.table = table;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // The index is looked up in the table each time this is called, not when the value is
            // built.
            return table.get(index);
        }
    }

    /** Any other data type (float, attribute reference...), as Android prints it. */
    public static class RawValue extends ChunkValue {
        private final int value;
        private final int type;

        public RawValue(int value, int type) {
            this.value = value;
            this.type = type;
        }

        @Override
        public String toStringValue(PathResolver resources) {
            // Android returns null for a type it does not know, and that null makes AttributeNode
            // use the raw value.
            return TypedValue.coerceToString(type, value);
        }
    }

    public static class NullValue extends ChunkValue {
        /**
         * This one shared instance has no text, so the caller's raw string is used.
         */
        public static final NullValue INSTANCE = new NullValue();

        private NullValue() {
        }

        @Override
        public String toStringValue(PathResolver resources) {
            return null;
        }
    }
}
