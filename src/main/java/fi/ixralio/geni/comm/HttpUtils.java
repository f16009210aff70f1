/*
 * Turns a base address and parameters into a URL or URI. withQuery replaces a leading GENI_URL
 * with the geni.url setting when that is set, percent-encodes each key and value as UTF-8, and
 * joins the pairs with & after a ?. Both factories build from that one string, so they differ only
 * in the type they make and the exception a malformed address throws.
 */
package fi.ixralio.geni.comm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds request addresses. The service's address at their start is replaced by the setting
 * geni.url when it is given.
 */
final class HttpUtils {

    private static final String GENI_URL = "https://www.geni.com";

    static URL createUrl(final String address, final Map<String, String> parameters)
            throws MalformedURLException {
        return new URL(withQuery(address, parameters));
    }

    static URI createUri(final String address, final Map<String, String> parameters)
            throws URISyntaxException {
        return new URI(withQuery(address, parameters));
    }

    private static String withQuery(final String address, final Map<String, String> parameters) {
        // Only the prefix is swapped and the rest of the path is kept, so a test's local server
        // receives the same path the service would.
        final String base = address.startsWith(GENI_URL)
                ? System.getProperty("geni.url", GENI_URL) + address.substring(GENI_URL.length())
                : address;
        final String query = parameters.entrySet().stream()
                .map(entry -> URLEncoder.encode(entry.getKey(), UTF_8) + "="
                        + URLEncoder.encode(entry.getValue(), UTF_8))
                .collect(joining("&"));
        // An empty map gives the bare address with no trailing ?; the pair order follows the map's
        // iteration order.
        return query.isEmpty() ? base : base + "?" + query;
    }
}
