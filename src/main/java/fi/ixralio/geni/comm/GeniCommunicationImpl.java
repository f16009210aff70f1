/*
 * Talks to a remote OAuth-protected HTTP API. acquireAuthorization runs a short-lived loopback
 * HTTP server, opens the authorize page in a browser, and blocks until
 * AuthorizationCallbackHandler exchanges the returned code for tokens and hands them over through
 * a one-slot queue. The resulting AuthorizationParameters sit in an atomic reference that getData,
 * both postData variants and refreshToken read, and that refreshToken replaces. GET requests go
 * through java.net.http.HttpClient with up to three attempts, while POSTs and token requests use
 * HttpURLConnection with a single attempt. Every outgoing request first takes a permit from one
 * shared Guava RateLimiter, and the rate headers of replies are parsed only for logging.
 */
package fi.ixralio.geni.comm;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;
import com.google.errorprone.annotations.Immutable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fi.ixralio.geni.comm.api.ApiReturnValue;
import fi.ixralio.utils.http.ContentDecoder;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.OptionalLong;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.Nullable;

class GeniCommunicationImpl implements GeniCommunication {

    private static final Logger LOGGER
            = Logger.getLogger(GeniCommunicationImpl.class.getName());

    /**
     * Holds the current tokens and their expiry. It stays null until acquireAuthorization takes a
     * value from the callback queue, so any method that dereferences it fails with a
     * NullPointerException before that. refreshToken replaces the whole value rather than changing
     * it, so a reader sees either the old token set or the new one.
     */
    private final AtomicReference<AuthorizationParameters> authorizationParameters
            = new AtomicReference<>();

    /**
     * Token bucket implementation for limiting our request rate.
     */
    private final RateLimiter rateLimiter_ = RateLimiter.create(3.3, 10, TimeUnit.SECONDS);

    /**
     * Reads the three rate headers through HttpHeaders.firstValueAsLong, which throws
     * NumberFormatException for a non-numeric value; a missing header gives null instead. Values
     * are narrowed to int by a cast. For example, limit 3600, remaining 3599 and window 3600
     * become [limit=3600, remaining=3599, window=3600], while a value above Integer.MAX_VALUE
     * would wrap.
     */
    @Nullable
    private static GeniApiRateInfo getApiRateInfo(final HttpHeaders headers) {

        final OptionalLong apiRateLimit = headers.firstValueAsLong("X-API-Rate-Limit");
        final OptionalLong apiRateRemaining = headers.firstValueAsLong("X-API-Rate-Remaining");
        final OptionalLong apiRateWindow = headers.firstValueAsLong("X-API-Rate-Window");

        final GeniApiRateInfo result;
        if (apiRateLimit.isPresent()
                && apiRateRemaining.isPresent()
                && apiRateWindow.isPresent()) {

            result = new GeniApiRateInfo((int) apiRateLimit.getAsLong(),
                    (int) apiRateRemaining.getAsLong(),
                    (int) apiRateWindow.getAsLong());

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Variant for HttpURLConnection replies. Each header must occur exactly once, so a repeated or
     * absent header yields null, and Integer.parseInt throws NumberFormatException for a
     * non-numeric value. Only the POST methods use it, and only in their INFO log line.
     */
    @Nullable
    private static GeniApiRateInfo getApiRateInfo(final HttpURLConnection connection) {

        final Map<String, List<String>> responseHeaders = connection.getHeaderFields();

        final List<String> apiRateLimit = responseHeaders.get("X-API-Rate-Limit");
        final List<String> apiRateRemaining = responseHeaders.get("X-API-Rate-Remaining");
        final List<String> apiRateWindow = responseHeaders.get("X-API-Rate-Window");

        final GeniApiRateInfo result;
        if (apiRateLimit != null
                && apiRateLimit.size() == 1
                && apiRateRemaining != null
                && apiRateRemaining.size() == 1
                && apiRateWindow != null
                && apiRateWindow.size() == 1) {

            result = new GeniApiRateInfo(Integer.parseInt(apiRateLimit.get(0)),
                    Integer.parseInt(apiRateRemaining.get(0)),
                    Integer.parseInt(apiRateWindow.get(0)));

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Immutable snapshot of one reply's rate headers. Only the getApiRateInfo methods create it,
     * and it reaches nothing but log messages, through toString.
     */
    @Immutable
    private static class GeniApiRateInfo {

        private final int limit_;

        private final int remaining_;

        private final int window_;

        public GeniApiRateInfo(final int limit, final int remaining, final int window) {
            limit_ = limit;
            remaining_ = remaining;
            window_ = window;
        }

        public int getLimit() {
            return limit_;
        }

        public int getRemaining() {
            return remaining_;
        }

        public int getWindow() {
            return window_;
        }

        /**
         * Starts with Object.toString, the class name and identity hash, so two snapshots with the
         * same numbers still print differently.
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append(super.toString());
            builder.append(" [limit=");
            builder.append(limit_);
            builder.append(", remaining=");
            builder.append(remaining_);
            builder.append(", window=");
            builder.append(window_);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * The key, secret and redirect URI are set only by acquireAuthorization. refreshToken and the
     * callback handler read them to build token requests, so they stay null if
     * acquireAuthorization never ran.
     */
    private String appKey_;

    private String appSecret_;

    private String redirectUri_;

    /**
     * Each acquireAuthorization call creates and starts a new server and stops it in its finally
     * block.
     */
    private HttpServer server_;

    /**
     * Shared by every getData call. Only the connect phase has this 10-second limit; each request
     * sets its own 60-second timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * Stores the credentials first, because the callback handler reads them from this object's
     * fields when it exchanges the code. The call returns once any value arrives on the queue,
     * which may be empty parameters after a cancel or a refused exchange. A callback with any
     * other query leaves the wait running.
     */
    public void acquireAuthorization(final String appKey, final String appSecret)
            throws IOException, URISyntaxException, InterruptedException {

        appKey_ = appKey;
        appSecret_ = appSecret;

        final BlockingQueue<AuthorizationParameters> queue = new ArrayBlockingQueue<>(1);

        // Port 0 lets the system pick a free port, and backlog 0 selects the system default.
        // Binding to loopback makes the callback reachable only from this machine.
        final InetSocketAddress inetSocketAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server_ = HttpServer.create(inetSocketAddress, 0);
        server_.createContext("/", new AuthorizationCallbackHandler(queue));
        server_.setExecutor(null); // creates a default executor
        server_.start();

        redirectUri_ = new StringBuilder()
                .append("http://")
                .append(server_.getAddress().getHostString())
                .append(":")
                .append(server_.getAddress().getPort())
                .append("/")
                .toString();

        try {

            // Without desktop support the authorize URL is neither opened nor logged, and
            // queue.take below still waits for a callback or an interrupt.
            if (Desktop.isDesktopSupported()) {

                final Map<String, String> parameters = new HashMap<>();
                parameters.put("client_id", appKey);
                parameters.put("display", "web");
                parameters.put("redirect_uri", redirectUri_);
                // The authorize URL carries only the client id, display mode and redirect URI,
                // with no secret, so it is logged whole. The token requests, by contrast, log only
                // their paths.
                final URL url = HttpUtils
                        .createUrl("https://www.geni.com/platform/oauth/authorize",
                                parameters);
                LOGGER.log(Level.INFO, "{0}", url);

                Desktop.getDesktop().browse(url.toURI());

            }

            // Blocks until the handler puts a value. A canceled authorization or a failed code
            // exchange puts an empty AuthorizationParameters rather than nothing, so it also ends
            // the wait.
            authorizationParameters.set(queue.take());

        } finally {
            // Stopped only after a result arrives, or when opening the page or the wait fails, so
            // the callback handler can still answer the browser while the token exchange runs.
            server_.stop(0);
        }
    }

    /**
     * Returns the token held at this moment; a concurrent refreshToken can replace it right after
     * this returns.
     */
    public String getAccessToken() {
        return authorizationParameters.get().getAccessToken();
    }

    /**
     * Passes a new mutable HashMap, which the full getData fills with api_version and
     * access_token.
     */
    @Override
    public <T extends ApiReturnValue> T getData(final String baseUrl, final Class<T> clazz)
            throws InterruptedException, URISyntaxException {
        return getData(baseUrl, new HashMap<>(), clazz);
    }

    /**
     * Makes up to three attempts. Any 200 response ends the loop, even when its body cannot be
     * parsed (result stays null) or carries an error object (result is returned with it). Non-200
     * responses are retried. After three failures, or on an IOException or an empty body, null is
     * returned. The caller's map is modified and must be mutable.
     */
    @Override
    public <T extends ApiReturnValue> T getData(String baseUrl,
            Map<String, String> parameters,
            Class<T> clazz)
            throws InterruptedException, URISyntaxException {

        T result = null;
        try {

            // Checked once per call, before the first attempt. A token that expires during the
            // retries is renewed only if the server answers Invalid access token. An IOException
            // from this refresh lands in the catch below, and the call returns null.
            if (authorizationParameters.get().getExpires().isBefore(LocalDateTime.now())) {
                refreshToken();
            }

            // All parameters go into the query string of the URI built for each attempt, and an
            // api_version entry the caller set is overwritten.
            parameters.put("api_version", "1");

            int tryCount = 0;
            do {
                tryCount += 1;

                // Taken anew for every attempt, so a retry after a refresh uses the new token.
                parameters.put("access_token", authorizationParameters.get().getAccessToken());
                final URI uri = HttpUtils.createUri(baseUrl, parameters);

                // The query carries the access token, so only the path is logged
                LOGGER.log(Level.INFO, "Request: {0}", uri.getPath());
                // Blocks for a permit before every attempt, so retries are paced by the same
                // budget as first tries.
                limitRequestRate();

                // Offers compressed encodings, which is why the body is read through
                // ContentDecoder with the response headers rather than directly.
                final HttpRequest request = HttpRequest.newBuilder()
                        .uri(uri)
                        .header("Accept-Encoding", "br, gzip, deflate")
                        .timeout(Duration.ofSeconds(60))
                        .GET()
                        .build();

                    final HttpResponse<InputStream> response = httpClient.send(request, 
                            HttpResponse.BodyHandlers.ofInputStream());

                    if (LOGGER.isLoggable(Level.INFO)) {
                        LOGGER.log(Level.INFO, "API rate: {0}, HTTP version: {1}",
                                new Object[]{
                                    getApiRateInfo(response.headers()),
                                    response.version()});
                    }

                    try (final InputStream responseStream = ContentDecoder
                            .plainTextStream(response.body(), response.headers())) {

                        try (final Scanner responseScanner = new Scanner(responseStream)) {

                            // The \A delimiter makes the whole stream one token. An empty body
                            // makes next() throw NoSuchElementException, which ends the attempts
                            // with null.
                            final String responseString = responseScanner
                                    .useDelimiter("\\A")
                                    .next();

                            final ObjectMapper mapper = new ObjectMapper();

                            // The status is checked only after the whole body has been read, so an
                            // empty body ends the call even on a non-200 status.
                            if (response.statusCode() == 200) {

                                try { // NOPMD

                                    result = mapper.readValue(responseString, clazz);

                                    // An error object inside a 200 body is logged but still
                                    // returned, so callers check error() themselves.
                                    if (result.error() != null) {
                                        LOGGER.log(Level.WARNING, result.error().message());
                                    }
                                    break;

                                } catch (final JsonMappingException | JsonParseException e) {
                                    LOGGER.log(Level.WARNING, responseString, e);
                                    break;
                                }

                            } else {

                                try {

                                    // Non-200 bodies are mapped to the base ApiReturnValue, so the
                                    // error message can be read whatever clazz is.
                                    final ApiReturnValue errorResult = mapper.readValue(responseString,
                                            ApiReturnValue.class);

                                    if (errorResult.error() != null) {

                                        LOGGER.log(Level.WARNING, errorResult.error().message());

                                        // The message decides what happens before the next
                                        // attempt. For example, a 503 with Connection error on
                                        // attempt one followed by a 200 on attempt two returns the
                                        // second body, while an unknown message ends everything at
                                        // once.
                                        switch (errorResult.error().message()) {

                                            // Takes one extra permit, so at the steady rate of 3.3
                                            // per second the next attempt waits about another 0.3
                                            // s.
                                            case "Rate limit exceeded.":
                                                limitRequestRate();
                                                break;

                                            // These messages only lead to the next attempt; if the
                                            // third attempt fails too, the loop ends and null is
                                            // returned.
                                            case "Connection error":
                                            case "Bad Request":
                                            case "SERVER HAS FAILED AND IS DISABLED UNTIL TIMED RETRY":
                                            case "Memcache error: SERVER HAS FAILED AND IS DISABLED UNTIL TIMED RETRY":
                                            case "undefined method `number?' for nil:NilClass":
                                            case "Access Denied":
                                                break;

                                            case "Invalid access token":

                                                refreshToken();
                                                break;

                                            // Unknown messages raise AssertionError, an Error that
                                            // no catch in this method handles, so it reaches the
                                            // caller and stops the attempts. Only messages
                                            // starting with Cannot find child link from are
                                            // retried like the known ones.
                                            default:
                                                if (!errorResult.error().message()
                                                        .startsWith("Cannot find child link from")) {
                                                    throw new AssertionError("'"
                                                            + errorResult.error().message() + "'");
                                                }
                                        }
                                    }

                                    // Logged for every non-200 reply whose body parsed, including
                                    // one without an error object, which is then retried.
                                    LOGGER.log(Level.WARNING, "HTTP response code: {0} for {1} return entity: {2}",
                                            new Object[]{
                                                response.statusCode(), uri.getPath(),
                                                errorResult});

                                } catch (final JsonMappingException | JsonParseException e) {
                                    LOGGER.log(Level.WARNING, responseString, e);
                                }
                            }
                        }
                    }
                } while (tryCount < 3);

            } catch (final IOException | NoSuchElementException e) {
                // An IOException from send, from reading the body or from refreshToken ends all
                // attempts at once. No result has been set by then, so null is returned, unlike
                // after a non-200 status, which is retried.
                LOGGER.log(Level.WARNING, "", e);
            }

        return result;
    }

    /**
     * The expiry is recorded locally as one hour after the last code exchange or refresh, not
     * taken from the server.
     */
    public LocalDateTime getExpires() {
        return authorizationParameters.get().getExpires();
    }

    /**
     * Sends a POST whose data all travel in the query string, with no request body, and makes a
     * single attempt. The reply body is read and discarded on success; on failure it is only
     * logged.
     */
    @Override
    public void postData(final String baseUrl, final Map<String, String> parameters)
            throws JsonMappingException, JsonParseException, ProtocolException, MalformedURLException, InterruptedException, URISyntaxException, IOException {

        try {

            // A place name is accepted only together with both coordinates. Breaking this throws
            // IllegalArgumentException before any refresh or request, and this method does not
            // catch it. key.matches compares the whole key, so place_name_extra does not count.
            boolean placeNameFound = false;
            boolean latitudeFound = false;
            boolean longitudeFound = false;
            for (String key : parameters.keySet()) {
                if (key.matches("place_name")) {
                    placeNameFound = true;
                } else if (key.matches("longitude")) {
                    longitudeFound = true;
                } else if (key.matches("latitude")) {
                    latitudeFound = true;
                }
            }

            if (placeNameFound) {
                Preconditions.checkArgument(longitudeFound && latitudeFound);
            }

            // As in getData, only an expired token is renewed before sending. After an Invalid
            // access token reply, this method does not send again.
            if (authorizationParameters.get().getExpires().isBefore(LocalDateTime.now())) {
                refreshToken();
            }

            parameters.put("access_token", authorizationParameters.get().getAccessToken());
            parameters.put("api_version", "1");

            final URL url = HttpUtils.createUrl(baseUrl, parameters);
            // The query carries the access token, so only the path is logged
            LOGGER.log(Level.INFO, "Post: {0}", url.getPath());

            limitRequestRate();
            // getResponseCode below is what connects and sends the request; the method is set to
            // POST, but no output is written.
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);

            final int responseCode = connection.getResponseCode();

            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.log(Level.INFO, "API rate: {0}", getApiRateInfo(connection));
            }

            // On success the body is read only to consume it, and the method returns without
            // parsing it.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                try (final InputStream response = connection.getInputStream()) {

                    // An empty success body makes next() throw NoSuchElementException, which is
                    // only logged, as are those of an empty error body.
                    if (response != null) {
                        try (final Scanner responseScanner = new Scanner(response)) {

                            responseScanner
                                    .useDelimiter("\\A")
                                    .next();

                            return;
                        }
                    }
                }

            } else {

                // getErrorStream is null when the server sent no body. Then only the status is
                // logged, with a null entity.
                try (final InputStream response = connection.getErrorStream()) {

                    ApiReturnValue errorResult = null;
                    if (response != null) {
                        try (final Scanner responseScanner = new Scanner(response)) {

                            final String responseString = responseScanner
                                    .useDelimiter("\\A")
                                    .next();

                            final ObjectMapper mapper = new ObjectMapper();

                            try { // NOPMD

                                errorResult = mapper.readValue(responseString, ApiReturnValue.class);

                                if (errorResult.error() != null) {

                                    LOGGER.log(Level.WARNING, errorResult.error().message());
                                    // The messages are handled as in getData, but there is no
                                    // retry. An invalid token refreshes only for later calls, a
                                    // rate message waits one extra permit, and Not Found and
                                    // Access Denied are only logged.
                                    switch (errorResult.error().message()) {

                                        case "Invalid access token":
                                            refreshToken();
                                            break;

                                        case "Rate limit exceeded.":
                                            limitRequestRate();
                                            break;

                                        case "Not Found":
                                        case "Access Denied":
                                            break;

                                        // Tolerated messages end in ' is locked!' or start with
                                        // one of the four listed prefixes. Anything else raises an
                                        // AssertionError that escapes every catch here.
                                        default:
                                            if (!errorResult.error().message().endsWith(" is locked!")
                                                    && !errorResult.error().message().startsWith("uninitialized constant")
                                                    && !errorResult.error().message().startsWith("execution expired")
                                                    && !errorResult.error().message().startsWith("Cannot find child link from")
                                                    && !errorResult.error().message().startsWith("can't modify frozen String")) {
                                                throw new AssertionError("'"
                                                        + errorResult.error().message() + "'");
                                            }
                                    }
                                }
                            } catch (final JsonParseException e) {
                                // A JsonMappingException is not caught here. Since Jackson
                                // exceptions extend IOException, it reaches the outer catch and
                                // skips the warning below.
                                LOGGER.log(Level.WARNING, "", e);
                            }
                        }
                    }

                    LOGGER.log(Level.WARNING, "HTTP response code: {0} for {1} return entity: {2}",
                            new Object[]{responseCode, url.getPath(), errorResult});
                }
            }

        } catch (final IOException | NoSuchElementException e) {
            LOGGER.log(Level.WARNING, "", e);
        }
    }

    /**
     * Same parameter check, token handling and single POST attempt as the void variant, but a 200
     * body is mapped to clazz and returned. Every other outcome returns null.
     */
    @Override
    public <T extends ApiReturnValue> T postData(final String baseUrl,
            final Map<String, String> parameters,
            final Class<T> clazz) throws JsonMappingException, JsonParseException, ProtocolException, MalformedURLException, InterruptedException, URISyntaxException, IOException {

        T result = null;
        try {

            boolean placeNameFound = false;
            boolean latitudeFound = false;
            boolean longitudeFound = false;
            for (String key : parameters.keySet()) {
                if (key.matches("place_name")) {
                    placeNameFound = true;
                } else if (key.matches("longitude")) {
                    longitudeFound = true;
                } else if (key.matches("latitude")) {
                    latitudeFound = true;
                }
            }

            if (placeNameFound) {
                Preconditions.checkArgument(longitudeFound && latitudeFound);
            }

            if (authorizationParameters.get().getExpires().isBefore(LocalDateTime.now())) {
                refreshToken();
            }

            parameters.put("access_token", authorizationParameters.get().getAccessToken());
            parameters.put("api_version", "1");

            final URL url = HttpUtils.createUrl(baseUrl, parameters);
            // The query carries the access token, so only the path is logged
            LOGGER.log(Level.INFO, "Post: {0}", url.getPath());

            limitRequestRate();
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);

            final int responseCode = connection.getResponseCode();

            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.log(Level.INFO, "API rate: {0}", getApiRateInfo(connection));
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {

                try (final InputStream response = connection.getInputStream()) {

                    if (response != null) {
                        try (final Scanner responseScanner = new Scanner(response)) {

                            final String responseString = responseScanner
                                    .useDelimiter("\\A")
                                    .next();

                            final ObjectMapper mapper = new ObjectMapper();

                            try { // NOPMD

                                // A 200 body that carries an error object is logged and still
                                // returned, as in getData.
                                result = mapper.readValue(responseString, clazz);

                                if (result.error() != null) {
                                    LOGGER.log(Level.WARNING, result.error().message());
                                }
                            } catch (final JsonMappingException | JsonParseException e) {
                                LOGGER.log(Level.WARNING, responseString, e);
                            }
                        }
                    }
                }

            } else {

                try (final InputStream response = connection.getErrorStream()) {

                    ApiReturnValue errorResult = null;
                    if (response != null) {
                        try (final Scanner responseScanner = new Scanner(response)) {

                            final String responseString = responseScanner
                                    .useDelimiter("\\A")
                                    .next();

                            final ObjectMapper mapper = new ObjectMapper();

                            try { // NOPMD

                                errorResult = mapper.readValue(responseString, ApiReturnValue.class);

                                if (errorResult.error() != null) {

                                    LOGGER.log(Level.WARNING, errorResult.error().message());
                                    switch (errorResult.error().message()) {

                                        case "Invalid access token":
                                            refreshToken();
                                            break;

                                        case "Rate limit exceeded.":
                                            limitRequestRate();
                                            break;

                                        case "Not Found":
                                        case "Access Denied":
                                            break;

                                        // Tolerated messages here end in ' is locked!' or start
                                        // with one of the three listed prefixes. Anything else
                                        // raises an AssertionError that reaches the caller.
                                        default:
                                            if (!errorResult.error().message().endsWith(" is locked!")
                                                    && !errorResult.error().message().startsWith("uninitialized constant")
                                                    && !errorResult.error().message().startsWith("execution expired")
                                                    && !errorResult.error().message().startsWith("Cannot find child link from")) {
                                                throw new AssertionError("'"
                                                        + errorResult.error().message() + "'");
                                            }
                                    }
                                }
                            } catch (final JsonParseException e) {
                                LOGGER.log(Level.WARNING, "", e);
                            }
                        }
                    }

                    LOGGER.log(Level.WARNING, "HTTP response code: {0} for {1} return entity: {2}",
                            new Object[]{responseCode, url.getPath(), errorResult});
                }
            }

        } catch (final IOException | NoSuchElementException e) {
            // This includes an empty body, where next() throws NoSuchElementException, so the
            // method then returns null.
            LOGGER.log(Level.WARNING, "", e);
        }

        return result;
    }

    /**
     * Requests a new token pair from the token endpoint. No request method is set, so
     * HttpURLConnection's default GET is used, with the stored key, secret, redirect URI and
     * refresh token in the query. The stored parameters must exist, because the refresh token is
     * read from them. An IOException is passed to the caller.
     */
    @Override
    public void refreshToken() throws IOException {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("client_id", appKey_);
        parameters.put("client_secret", appSecret_);
        parameters.put("redirect_uri", redirectUri_);
        parameters.put("refresh_token", authorizationParameters.get().getRefreshToken());
        parameters.put("grant_type", "refresh_token");

        final URL url = HttpUtils.createUrl("https://www.geni.com/platform/oauth/request_token",
                parameters);
        limitRequestRate();
        // The query carries the client secret and refresh token, so only the path is logged
        LOGGER.log(Level.INFO, "{0}", url.getPath());

        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);

        final int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {

            try (final InputStream response = connection.getInputStream()) {

                try (final Scanner responseScanner = new Scanner(response)) {

                    final String responseString = responseScanner
                            .useDelimiter("\\A")
                            .next();

                    final ObjectMapper mapper = new ObjectMapper();
                    final AccessToken result = mapper.readValue(responseString, AccessToken.class);
                    // The expiry is set to one hour from now rather than read from the reply. A
                    // token refreshed at minute 0 counts as expired from minute 60, and the next
                    // getData or postData call refreshes it first.
                    authorizationParameters.set(new AuthorizationParameters(
                            result.accessToken(),
                            result.refreshToken(),
                            LocalDateTime.now().plus(1, ChronoUnit.HOURS)));
                }
            }

        } else {

            // On any status other than 200 the old, possibly expired, parameters stay in place and
            // nothing is thrown, so the failure shows only in the log.
            try (final InputStream response = connection.getErrorStream()) {

                ApiReturnValue errorResult = null;
                if (response != null) {
                    try (final Scanner responseScanner = new Scanner(response)) {

                        final String responseString = responseScanner
                                .useDelimiter("\\A")
                                .next();
                        LOGGER.info(responseString);
                    }
                }

                LOGGER.log(Level.WARNING, "HTTP response code: {0} for {1} return entity: {2}",
                        new Object[]{responseCode, url.getPath(), errorResult});
            }
        }
    }

    /**
     * AtomicReference.toString prints the held value, so this shows what
     * AuthorizationParameters.toString gives, or null before authorization.
     */
    @Override
    public String toString() {
        return authorizationParameters.toString();
    }

    /**
     * Every outgoing request in this class, including the callback handler's code exchange, waits
     * here on one shared limiter. It allows 3.3 permits per second, about one every 303 ms, once a
     * 10-second warm-up is over; during the warm-up permits come more slowly.
     */
    private void limitRequestRate() {
        rateLimiter_.acquire();
    }

    /**
     * A non-static inner class, so it can read the outer key, secret and redirect URI and share
     * the rate limiter. It reports each outcome to acquireAuthorization through the queue it was
     * given.
     */
    private class AuthorizationCallbackHandler implements HttpHandler {

        private final BlockingQueue<AuthorizationParameters> queue;

        public AuthorizationCallbackHandler(final BlockingQueue<AuthorizationParameters> queue) {
            this.queue = queue;
        }

        /**
         * Registered at /, so any path reaches it, and it decides by the decoded query string
         * alone.
         */
        @Override
        public void handle(final HttpExchange t) throws IOException {
            try {
                final URI request = t.getRequestURI();
                final String query = request.getQuery();
                LOGGER.info(query);

                // Answered with Not Found and no body, and no value is put on the queue for such
                // requests.
                if (query == null) {
                    t.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    t.close();
                    return;
                }

                // The code pattern needs the whole query to be code first and expires_in last.
                // With code=abc&expires_in=3600 the code group is abc, but
                // code=abc&state=x&expires_in=3600 gives abc&state=x, because .+ is greedy. The
                // expires group is only checked for its form and never read.
                final Pattern authorizationPattern = Pattern.compile("code=(?<code>.+)&expires_in=(?<expires>-?[0-9]+)");
                final Pattern failurePattern = Pattern.compile("message=canceled&status=unauthorized");

                final Matcher authorizationMatcher = authorizationPattern.matcher(query);
                if (authorizationMatcher.matches()) {

                    final String response = "<!DOCTYPE html><head><title>Autorisointi</title><meta charset='utf-8'></head><html lang=\"fi\"><body>Käyttäjä autorisoi sovelluksen.</body></html>";
                    // The length sent must count bytes, not characters. Each ä takes two bytes in
                    // UTF-8, so the byte array's length is used.
                    final byte[] bytes = response.getBytes(StandardCharsets.UTF_8.name());
                    // The page is sent before the token exchange, so the browser gets its answer
                    // even if the exchange later fails.
                    t.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);

                    try (final OutputStream os = t.getResponseBody()) {
                        os.write(bytes);
                    }

                    // The code is exchanged with the same redirect URI that went to the authorize
                    // page, as OAuth 2.0 requires when one was sent there.
                    final Map<String, String> parameters = new HashMap<>();
                    parameters.put("client_id", appKey_);
                    parameters.put("redirect_uri", redirectUri_);
                    parameters.put("client_secret", appSecret_);
                    parameters.put("code", authorizationMatcher.group("code"));

                    final URL url = HttpUtils
                            .createUrl("https://www.geni.com/platform/oauth/request_token",
                                    parameters);
                    limitRequestRate();
                    // The query carries the client secret, so only the path is logged
                    LOGGER.log(Level.INFO, "{0}", url.getPath());

                    // If connecting, reading or parsing throws, the exception passes to the catch
                    // below, nothing is queued, and acquireAuthorization keeps waiting.
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(60000);

                    final int responseCode = connection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        try (final InputStream responseInput = connection.getInputStream()) {

                            try (final Scanner responseScanner = new Scanner(responseInput)) {

                                final String responseString = responseScanner
                                        .useDelimiter("\\A")
                                        .next();

                                final ObjectMapper mapper = new ObjectMapper();

                                final AccessToken result = mapper.readValue(responseString,
                                        AccessToken.class);
                                try {
                                    // put blocks only while an earlier value is still unread in
                                    // the one-slot queue. An interrupt there is logged and the
                                    // tokens are dropped, which leaves acquireAuthorization
                                    // waiting.
                                    queue.put(new AuthorizationParameters(
                                            result.accessToken(),
                                            result.refreshToken(),
                                            LocalDateTime.now().plus(1, ChronoUnit.HOURS)));
                                } catch (final InterruptedException e) {
                                    LOGGER.log(Level.SEVERE, "", e);
                                }
                            }
                        }

                    } else {

                        // No other callback follows, so empty parameters end the wait of
                        // acquireAuthorization, as after a cancel.
                        queue.offer(new AuthorizationParameters());
                        try (final InputStream responseInput = connection
                                .getErrorStream()) {

                            ApiReturnValue errorResult = null;
                            if (responseInput != null) {
                                try (final Scanner responseScanner = new Scanner(responseInput)) {

                                    final String responseString = responseScanner
                                            .useDelimiter("\\A")
                                            .next();
                                    LOGGER.info(responseString);
                                }
                            }

                            LOGGER.log(Level.WARNING, "HTTP response code: {0} for {1} return entity: {2}",
                                    new Object[]{responseCode, url.getPath(), errorResult});
                        }
                    }

                } else if (failurePattern.matcher(query).matches()) {

                    final String response = "<!DOCTYPE html><head><title>Autorisointi</title><meta charset='utf-8'></head><html lang=\"fi\"><body>Käyttäjä perui autorisoinnin.</body></html>";
                    final byte[] bytes = response.getBytes(StandardCharsets.UTF_8.name());
                    t.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);

                    try (final OutputStream os = t.getResponseBody()) {
                        os.write(bytes);
                    }

                    try {
                        // Empty parameters signal the cancel and end the wait in
                        // acquireAuthorization with no usable tokens.
                        queue.put(new AuthorizationParameters());
                    } catch (final InterruptedException e) {
                        LOGGER.log(Level.SEVERE, "", e);
                    }

                } else {

                    // Any other query gets a failure page but puts nothing on the queue, so
                    // acquireAuthorization keeps waiting for a later callback.
                    final String response = "<!DOCTYPE html><head><title>Autorisointi</title><meta charset='utf-8'></head><html lang=\"fi\"><body>Autorisointi epäonnistui.</body></html>";
                    final byte[] bytes = response.getBytes(StandardCharsets.UTF_8.name());
                    t.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);

                    try (final OutputStream os = t.getResponseBody()) {
                        os.write(bytes);
                    }
                }
            } catch (final Throwable error) {
                // Every failure, Errors included, is logged here before it is rethrown to the HTTP
                // server.
                LOGGER.log(Level.SEVERE, "", error);
                throw error;
            }
        }
    }
}
