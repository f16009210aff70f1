/*
 * Checks that ContentDecoder.plainTextStream turns a body back into plain bytes according to its
 * Content-Encoding header. Each case compresses a fixed text with gzip or deflate, or decodes a
 * prepared Brotli form, then builds headers from the given encoding values. It reads the returned
 * stream to its end as UTF-8 and compares the result with the text.
 */
package fi.ixralio.utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpHeaders;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class ContentDecoderTest {

    private static final String TEXT = "Käyttäjä autorisoi sovelluksen.";
    /** TEXT compressed with Brotli. */
    private static final String BROTLI = "ixCAS8OkeXR0w6Rqw6QgYXV0b3Jpc29pIHNvdmVsbHVrc2VuLgM=";

    private static byte[] compress(final boolean gzip) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray runs, because gzip and deflate write their
        // final block and trailer only on close.
        try (OutputStream output = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
            output.write(TEXT.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String decode(final byte[] body, final String... encoding) throws Exception {
        final HttpHeaders headers = HttpHeaders.of(
                encoding.length == 0 ? Map.of() : Map.of("Content-Encoding", List.of(encoding)), (name, value) -> true);
        try (InputStream input = ContentDecoder.plainTextStream(new ByteArrayInputStream(body), headers)) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void eachAdvertisedEncodingIsDecodedAndOthersPassThrough() throws Exception {
        assertEquals(TEXT, decode(compress(true), "gzip"));
        assertEquals(TEXT, decode(compress(false), "deflate"));
        assertEquals(TEXT, decode(Base64.getDecoder().decode(BROTLI), "br"));
        assertEquals(TEXT, decode(TEXT.getBytes(StandardCharsets.UTF_8)));
        assertEquals(TEXT, decode(TEXT.getBytes(StandardCharsets.UTF_8), "identity"));
        // Only the first value counts.
        assertEquals(TEXT, decode(compress(true), "gzip", "br"));
    }
}
