/*
 * Checks GzipUtil.decompressGzip against data compressed here from UTF-8 text. Repeated mixed text
 * must come back whole, while null input, bytes that are not gzip and an unknown charset name must
 * each give null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipUtilTest {
    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, which is why the bytes are read only after
        // the try block.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void restoresGzippedTextLongerThanItsBuffer() throws Exception {
        // Forty repeats make input longer than the decompressor's buffer, as the test name sets
        // out, so more than one read is needed.
        String text = "充电 charge 100% ".repeat(40);
        assertEquals(text, GzipUtil.decompressGzip(gzip(text), "UTF-8"));
    }

    @Test
    public void givesNullForEmptyOrBrokenInputAndUnknownCharset() throws Exception {
        assertNull(GzipUtil.decompressGzip(null, "UTF-8"));
        assertNull(GzipUtil.decompressGzip("not gzip".getBytes("UTF-8"), "UTF-8"));
        assertNull(GzipUtil.decompressGzip(gzip("text"), "no-such-charset"));
    }
}
