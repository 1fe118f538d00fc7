/*
 * Wraps a copy of a byte array with content-based equality. Construction copies the input, equals
 * and hashCode compare the bytes, copyBytes hands out fresh copies and toString prints them as
 * lowercase hex.
 */
package unnamed;

import java.util.Arrays;

public final class ByteData {
    public final byte[] bytes;

    /**
     * Copies the first length bytes of data; a length larger than data.length makes
     * System.arraycopy throw.
     */
    public ByteData(final byte[] data, final int length) {
        this.bytes = new byte[length];
        System.arraycopy(data, 0, this.bytes, 0, length);
    }

    /**
     * Copies the whole array; on null it passes a message to Log2.error and returns null instead
     * of throwing.
     */
    public static ByteData of(final byte[] data) {
        if (data != null) {
            int length = data.length;
            if (data.length <= length) {
                length = data.length;
            }
            return new ByteData(data, length);
        }
        Log2.error("data must be non-null");
        return null;
    }

    /**
     * Returns a new array on each call, so writes to the result never reach this object's bytes.
     */
    public final byte[] copyBytes() {
        final byte[] bytes = this.bytes;
        final byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        return copy;
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof ByteData && Arrays.equals(((ByteData)o).bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("Bytes(");
        final String digits = "0123456789abcdef";
        final byte[] bytes = this.bytes;
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        // Each byte becomes two hex digits of its unsigned value: -1 gives 255, and 255/16=15 and
        // 255%16=15 give "ff", so {10, -1} prints Bytes(0aff).
        for (final byte b : bytes) {
            final int value = b & 0xFF;
            hex.append(digits.charAt(value / 16));
            hex.append(digits.charAt(value % 16));
        }
        return builder.append(hex.toString()).append(")").toString();
    }
}
