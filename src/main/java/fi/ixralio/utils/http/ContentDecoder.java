/*
 * Wraps an HTTP body stream in a decompressor chosen by its content encoding, so callers read
 * decoded bytes. The header overload picks the encoding and passes it to the string overload.
 */
package fi.ixralio.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpHeaders;

import org.apache.commons.compress.compressors.brotli.BrotliCompressorInputStream;
import org.apache.commons.compress.compressors.deflate.DeflateCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class ContentDecoder {
	public static InputStream plainTextStream(InputStream input, String contentEncoding) throws IOException {
		// Matching is exact and case-sensitive. Any other value returns the input unchanged, and a
		// null encoding throws NullPointerException.
		return switch (contentEncoding) {
			case "deflate" -> new DeflateCompressorInputStream(input);
			case "br" -> new BrotliCompressorInputStream(input);
			case "gzip" -> new GzipCompressorInputStream(input);
			default -> input;
		};
	}

	public static InputStream plainTextStream(InputStream input, HttpHeaders headers) throws IOException {
		// Only the first Content-Encoding value is used, and a response without the header passes
		// through undecoded.
		return plainTextStream(input, headers.firstValue("Content-Encoding").orElse("identity"));
	}
}
