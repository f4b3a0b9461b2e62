/*
 * Holds a byte array by reference and renders it through ByteEncoder.
 */
package unnamed;

public class ByteBox {
    public final byte[] bytes;

    public ByteBox(byte[] bytes) {
        this.bytes = bytes;
    }

    public final String toEncodedString() {
        return ByteEncoder.encode(this.bytes);
    }
}
