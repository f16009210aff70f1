/*
 * Stand-in for the genealogy service (its REST API and OAuth sign-in), which cannot be reached
 * here. It keeps the projects and profiles of a data file in memory, works on them for real and
 * serves only the calls that the program makes. Used by the tests and by trial runs on this
 * machine: mvn test-compile exec:java -Dexec.args="PORT [DATA_FILE]".
 */
package fi.ixralio.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Each request is handled under one lock, since the handlers share plain maps of profiles,
 * projects, codes and tokens. The handler routes sign-in paths to the code and token handlers,
 * /api/ paths to api, and /people/ paths to a plain page. The api handler first checks the access
 * token and counts the request against a fixed rate window. It then matches the path against the
 * search, project, profile, merge and update patterns. Every answer is narrowed to the requested
 * fields by answer, and search and project listings are paged by sendPage before being sent.
 */
public final class ServiceStandIn {

    private static final Pattern PROFILE = Pattern.compile("/api/(profile-[0-9]+)");
    private static final Pattern PROJECT_PROFILES = Pattern.compile("/api/project-([0-9]+)/profiles");
    private static final Pattern MERGE = Pattern.compile("/api/(profile-[0-9]+)/merge/(profile-[0-9]+)");
    private static final Pattern UPDATE = Pattern.compile("/api/(profile-[0-9]+)/update");
    private static final List<String> NAME_FIELDS = List.of("first_name", "middle_name", "last_name", "maiden_name");

    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final String appKey;
    private final String appSecret;
    private final int pageSize;
    private final long tokenLifetimeSeconds;
    private final int rateLimit;
    private final long rateWindowSeconds;

    private final Map<String, ObjectNode> profiles = new LinkedHashMap<>();
    private final Map<String, List<String>> projects = new HashMap<>();
    /** One-time code to the redirect address it was given for. */
    private final Map<String, String> codes = new HashMap<>();
    /** Live access token to its expiry. */
    private final Map<String, Instant> accessTokens = new HashMap<>();
    /** Live refresh token to the access token issued with it. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private Instant windowStart = Instant.now();
    private int windowRequests;

    public ServiceStandIn(final JsonNode data, final int port) throws IOException {
        final JsonNode settings = data.get("settings");
        appKey = settings.get("app_key").asText();
        appSecret = settings.get("app_secret").asText();
        pageSize = settings.get("page_size").asInt();
        tokenLifetimeSeconds = settings.get("token_lifetime_seconds").asLong();
        rateLimit = settings.get("rate_limit").asInt();
        rateWindowSeconds = settings.get("rate_window_seconds").asLong();
        data.get("profiles").forEach(profile -> profiles.put(profile.get("id").asText(), (ObjectNode) profile.deepCopy()));
        data.get("projects").fields().forEachRemaining(project -> {
            final List<String> ids = new ArrayList<>();
            project.getValue().forEach(id -> ids.add(id.asText()));
            projects.put(project.getKey(), ids);
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static JsonNode load(final String dataFile) throws IOException {
        return new ObjectMapper().readTree(new File(dataFile));
    }

    public static void main(final String[] args) throws IOException {
        final ServiceStandIn standIn = new ServiceStandIn(
                load(args.length > 1 ? args[1] : "stubs/service-data.json"), Integer.parseInt(args[0]));
        System.out.println("Service stand-in at " + standIn.url()
                + " for app key " + standIn.appKey + " and secret " + standIn.appSecret);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/platform/oauth/authorize")) {
                authorize(exchange, query);
            } else if (path.equals("/platform/oauth/request_token")) {
                requestToken(exchange, query);
            } else if (path.startsWith("/api/")) {
                api(exchange, path, query);
            } else if (path.startsWith("/people/")) {
                sendPage(exchange, 200, "Profile " + path.substring("/people/".length()));
            } else {
                sendPage(exchange, 404, "Not Found");
            }
        }
    }

    /**
     * Unlike the OAuth 2.0 flow of a hosted service, where the user signs in and approves the
     * application first, this endpoint redirects at once with a code whenever the client id
     * matches and a redirect address is given.
     */
    private void authorize(final HttpExchange exchange, final Map<String, String> query) throws IOException {
        final String redirectUri = query.get("redirect_uri");
        if (!appKey.equals(query.get("client_id")) || redirectUri == null) {
            sendPage(exchange, 400, "Unknown application");
            return;
        }
        final String code = UUID.randomUUID().toString();
        codes.put(code, redirectUri);
        exchange.getResponseHeaders().set("Location",
                redirectUri + "?code=" + code + "&expires_in=" + tokenLifetimeSeconds);
        exchange.sendResponseHeaders(302, -1);
    }

    private void requestToken(final HttpExchange exchange, final Map<String, String> query) throws IOException {
        final boolean client = appKey.equals(query.get("client_id")) && appSecret.equals(query.get("client_secret"));
        if (client && "refresh_token".equals(query.get("grant_type"))
                && refreshTokens.containsKey(query.get("refresh_token"))) {
            accessTokens.remove(refreshTokens.remove(query.get("refresh_token")));
        } else if (client && codes.containsKey(query.get("code"))
                && codes.get(query.get("code")).equals(query.get("redirect_uri"))) {
            codes.remove(query.get("code"));
        } else {
            sendError(exchange, 401, "OAuthException", "Access Denied");
            return;
        }
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, Instant.now().plusSeconds(tokenLifetimeSeconds));
        refreshTokens.put(refreshToken, accessToken);
        final ObjectNode token = mapper.createObjectNode();
        token.put("access_token", accessToken);
        token.put("refresh_token", refreshToken);
        token.put("expires_in", tokenLifetimeSeconds);
        sendJson(exchange, 200, token);
    }

    private void api(final HttpExchange exchange, final String path, final Map<String, String> query)
            throws IOException {
        final Instant expires = accessTokens.get(query.get("access_token"));
        if (expires == null || expires.isBefore(Instant.now())) {
            sendError(exchange, 401, "OAuthException", "Invalid access token");
            return;
        }
        if (!Instant.now().isBefore(windowStart.plusSeconds(rateWindowSeconds))) {
            windowStart = Instant.now();
            windowRequests = 0;
        }
        windowRequests += 1;
        exchange.getResponseHeaders().set("X-API-Rate-Limit", String.valueOf(rateLimit));
        exchange.getResponseHeaders().set("X-API-Rate-Remaining", String.valueOf(Math.max(0, rateLimit - windowRequests)));
        exchange.getResponseHeaders().set("X-API-Rate-Window", String.valueOf(rateWindowSeconds));
        if (windowRequests > rateLimit) {
            sendError(exchange, 429, "ApiException", "Rate limit exceeded.");
            return;
        }
        final boolean post = exchange.getRequestMethod().equals("POST");
        final String fields = query.get("fields");
        Matcher matcher;
        if (!post && path.equals("/api/profile/search")) {
            final List<String> words = words(query.getOrDefault("names", ""));
            final List<ObjectNode> found = new ArrayList<>();
            for (final ObjectNode profile : profiles.values()) {
                if (!profile.has("merged_into") && nameWords(profile).containsAll(words)) {
                    found.add(profile);
                }
            }
            sendPage(exchange, path, query, found);
        } else if (!post && (matcher = PROJECT_PROFILES.matcher(path)).matches()
                && projects.containsKey(matcher.group(1))) {
            final List<ObjectNode> found = new ArrayList<>();
            projects.get(matcher.group(1)).forEach(id -> found.add(profiles.get(id)));
            sendPage(exchange, path, query, found);
        } else if (!post && (matcher = PROFILE.matcher(path)).matches() && profiles.containsKey(matcher.group(1))) {
            sendJson(exchange, 200, answer(profiles.get(matcher.group(1)), fields));
        } else if (post && (matcher = MERGE.matcher(path)).matches() && mergeable(matcher.group(1), matcher.group(2))) {
            final String survivor = matcher.group(1);
            final String merged = matcher.group(2);
            profiles.get(merged).put("merged_into", survivor);
            for (final List<String> members : projects.values()) {
                if (members.remove(merged) && !members.contains(survivor)) {
                    members.add(survivor);
                }
            }
            sendJson(exchange, 200, answer(profiles.get(survivor), fields));
        } else if (post && (matcher = UPDATE.matcher(path)).matches() && profiles.containsKey(matcher.group(1))) {
            final ObjectNode profile = profiles.get(matcher.group(1));
            query.forEach((key, value) -> {
                if (NAME_FIELDS.contains(key) && value.isEmpty()) {
                    profile.remove(key);
                } else if (NAME_FIELDS.contains(key)) {
                    profile.put(key, value);
                }
            });
            sendJson(exchange, 200, answer(profile, fields));
        } else {
            sendError(exchange, 403, "AccessDeniedException", "Access Denied");
        }
    }

    private boolean mergeable(final String survivor, final String merged) {
        return !survivor.equals(merged) && profiles.containsKey(survivor) && profiles.containsKey(merged)
                && !profiles.get(survivor).has("merged_into") && !profiles.get(merged).has("merged_into");
    }

    /** The lower-case words of the names and nicknames of a profile. */
    private static List<String> nameWords(final ObjectNode profile) {
        final List<String> result = new ArrayList<>();
        NAME_FIELDS.forEach(field -> result.addAll(words(profile.path(field).asText(""))));
        profile.path("nicknames").forEach(nickname -> result.addAll(words(nickname.asText())));
        return result;
    }

    private static List<String> words(final String text) {
        final List<String> result = new ArrayList<>();
        for (final String word : text.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                result.add(word);
            }
        }
        return result;
    }

    /** A copy of the profile with only the requested fields, all of them when none are named. */
    private ObjectNode answer(final ObjectNode profile, final String fields) {
        final ObjectNode full = profile.deepCopy();
        full.put("profile_url", url() + "/people/" + profile.get("guid").asText());
        if (fields == null) {
            return full;
        }
        final ObjectNode result = mapper.createObjectNode();
        for (final String field : fields.split(",")) {
            if (full.has(field)) {
                result.set(field, full.get(field));
            }
        }
        return result;
    }

    private void sendPage(final HttpExchange exchange, final String path, final Map<String, String> query,
            final List<ObjectNode> found) throws IOException {
        final int page = Integer.parseInt(query.getOrDefault("page", "1"));
        final ObjectNode result = mapper.createObjectNode();
        final ArrayNode results = result.putArray("results");
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            results.add(answer(found.get(i), query.get("fields")));
        }
        result.put("page", page);
        result.put("total_count", found.size());
        if (page * pageSize < found.size()) {
            final StringBuilder nextPage = new StringBuilder(url()).append(path).append('?');
            query.forEach((key, value) -> {
                if (!key.equals("page") && !key.equals("access_token")) {
                    nextPage.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&');
                }
            });
            result.put("next_page", nextPage.append("page=").append(page + 1).toString());
        }
        sendJson(exchange, 200, result);
    }

    private void sendError(final HttpExchange exchange, final int status, final String type, final String message)
            throws IOException {
        final ObjectNode result = mapper.createObjectNode();
        result.putObject("error").put("type", type).put("message", message);
        sendJson(exchange, status, result);
    }

    private void sendJson(final HttpExchange exchange, final int status, final JsonNode body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, mapper.writeValueAsBytes(body));
    }

    private void sendPage(final HttpExchange exchange, final int status, final String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, status, ("<!DOCTYPE html><html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Gzip-encodes the body when the request allows it. */
    private static void send(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
        final String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        final boolean gzip = accepted != null && Arrays.asList(accepted.split("\\s*,\\s*")).contains("gzip");
        if (gzip) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, 0);
        try (OutputStream output = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static Map<String, String> parseQuery(final String rawQuery) {
        final Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (final String parameter : rawQuery.split("&")) {
                final int split = parameter.indexOf('=');
                if (split > 0) {
                    result.put(URLDecoder.decode(parameter.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(parameter.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }
}
