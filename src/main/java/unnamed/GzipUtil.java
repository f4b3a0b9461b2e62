/*
 * Inflates gzip-compressed bytes into a string. It also offers closeQuietly, which other classes
 * use to close streams without handling IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil {
    public static String decompressGzip(byte[] data, String charsetName) {
        // Returns null for null or empty input without opening any stream.
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n = 0;
            // read returns -1 at the end of the stream; a truncated or non-gzip input throws
            // IOException and yields null.
            while ((n = gzip.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            gzip.close();
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so the method also returns null in that case.
            return byteArrayOutputStream.toString(charsetName);
        } catch (IOException e) {
            closeQuietly(gzip);
            closeQuietly(in);
            closeQuietly(byteArrayOutputStream);
            return null;
        }
    }

    /**
     * Returns true when the argument is null or closes cleanly, and false only if close throws.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return true;
        }
        try {
            closeable.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
