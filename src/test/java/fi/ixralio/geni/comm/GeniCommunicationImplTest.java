/*
 * Tests GeniCommunicationImpl against two local servers. The ServiceStandIn from TestSupport
 * covers sign-in, token renewal and request rate, and an HttpServer replays queued status and body
 * pairs to test error handling. Tests switch between the two by changing the geni.url setting,
 * which HttpUtils puts in place of the service prefix. Each test sets it first because the setting
 * is global and persists between tests. A log handler captures the implementation's records, both
 * to find the sign-in address and to check that no record contains the access token.
 */
package fi.ixralio.geni.comm;

import static fi.ixralio.geni.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fi.ixralio.geni.TestSupport;
import fi.ixralio.geni.comm.api.Profile;
import fi.ixralio.stubs.ServiceStandIn;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session with the service: sign-in through the browser stand-in, token renewal, request rate
 * and the handling of error answers, the last from a local server that answers as told.
 */
class GeniCommunicationImplTest {

    /**
     * Starts with the service prefix, so HttpUtils sends it to whichever server geni.url names.
     */
    private static final String PROFILE = "https://www.geni.com/api/profile-6000000001";
    /**
     * Smallest profile body the answering server returns for a successful request.
     */
    private static final String PROFILE_JSON = "{\"id\":\"profile-6000000001\",\"first_name\":\"Juho\"}";

    private static ServiceStandIn standIn;
    /**
     * Copy-on-write because the handler adds records from the implementation's threads while the
     * test thread streams over the list.
     */
    private static final List<LogRecord> records = new CopyOnWriteArrayList<>();

    /** Answers of the local server, taken one a request, and how many requests it got. */
    private static final Queue<Object[]> answers = new ConcurrentLinkedQueue<>();
    /**
     * Atomic because the server's dispatcher thread increments it while the test thread reads it.
     */
    private static final AtomicInteger requests = new AtomicInteger();
    private static HttpServer answering;

    @BeforeAll
    static void start() throws Exception {
        // Leaves the settings unchanged; TestSupport also sets geni.url, geni.appKey and
        // geni.appSecret.
        standIn = TestSupport.startStandIn(settings -> { });
        // Attached once for the whole class, so every test's log records land in the same list.
        Logger.getLogger(GeniCommunicationImpl.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            requests.incrementAndGet();
            // remove() throws when the queue is empty, so a request beyond the given answers gets
            // no proper answer and shows up in the test.
            final Object[] answer = answers.remove();
            final byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // answer[0] is the status as an Integer and answer[1] is the body string; the length
            // is the byte count of its UTF-8 form.
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        answering.start();
    }

    @AfterAll
    static void stop() {
        standIn.stop();
        answering.stop(0);
    }

    /**
     * Signs in with the key and secret that TestSupport put into the settings, so the sign-in goes
     * to the shared service.
     */
    private static GeniCommunicationImpl signedIn() throws Exception {
        final GeniCommunicationImpl impl = new GeniCommunicationImpl();
        impl.acquireAuthorization(System.getProperty("geni.appKey"), System.getProperty("geni.appSecret"));
        return impl;
    }

    /** Points the requests at the local server, which gives these answers in turn. */
    private static void answer(final Object[]... given) {
        // Tests call signedIn before this, because after it every request, sign-in included, would
        // reach the answering server.
        System.setProperty("geni.url", "http://127.0.0.1:" + answering.getAddress().getPort());
        // Clears leftover answers and resets the counter, so each scenario counts only its own
        // requests.
        answers.clear();
        answers.addAll(List.of(given));
        requests.set(0);
    }

    /**
     * The message is placed into the JSON unescaped, so it must hold no quote or backslash.
     */
    private static Object[] error(final int status, final String message) {
        return new Object[] {status, "{\"error\":{\"type\":\"ApiException\",\"message\":\"" + message + "\"}}"};
    }

    /** No log line of the session holds its access token. */
    private static void assertTokenNotLogged(final GeniCommunicationImpl impl) {
        // formatMessage fills in the record's parameters, so a token passed as a log parameter is
        // caught as well as one in the text.
        assertTrue(records.stream().noneMatch(record -> new SimpleFormatter().formatMessage(record).contains(impl.getAccessToken())));
    }

    /**
     * Plays the browser by fetching the program's callback address and returns the page body.
     */
    private static String get(final String address) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(address)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void failedOrCancelledSignInAnswersTheBrowserAndEndsTheWait() throws Exception {
        // The service refuses the unregistered key, and so the code exchange too.
        System.setProperty("geni.url", standIn.url());
        // Two endings are tried, a cancellation and an unknown code that the service refuses, each
        // with its expected page text and no token afterwards.
        for (final String[] end : new String[][] {
                {"message=canceled&status=unauthorized", "Käyttäjä perui autorisoinnin."},
                {"code=unknown-code&expires_in=600", "Käyttäjä autorisoi sovelluksen."}}) {
            // A fresh instance for each ending, so a result from one cannot carry into the next.
            final GeniCommunicationImpl impl = new GeniCommunicationImpl();
            // Cleared so that the "{0}" record found below belongs to this ending's sign-in.
            records.clear();
            // acquireAuthorization blocks until the callback ends it, so it runs on its own thread
            // while this thread plays the browser.
            final Thread signIn = new Thread(() -> {
                try {
                    impl.acquireAuthorization("unregistered-key", "secret");
                } catch (final Exception e) {
                    throw new AssertionError(e);
                }
            });
            signIn.start();
            // The sign-in address is logged with the pattern "{0}", and its first parameter holds
            // the full address.
            waitUntil(() -> records.stream().anyMatch(record -> record.getMessage().equals("{0}")));
            final String signInAddress = records.stream().filter(record -> record.getMessage().equals("{0}"))
                    .findFirst().orElseThrow().getParameters()[0].toString();
            // The regex keeps only the redirect_uri value, and decoding turns the percent-encoded
            // callback into an address that can be fetched.
            final String callback = URLDecoder.decode(
                    signInAddress.replaceAll(".*redirect_uri=([^&]*).*", "$1"), StandardCharsets.UTF_8);

            // An error query alone must not end the wait: after half a second the sign-in thread
            // is still alive.
            assertTrue(get(callback + "?error=access_denied").contains("Autorisointi epäonnistui."));
            signIn.join(500);
            assertTrue(signIn.isAlive());
            assertTrue(get(callback + "?" + end[0]).contains(end[1]));
            // The ending query must release the thread within ten seconds, leaving no access
            // token.
            signIn.join(10_000);
            assertFalse(signIn.isAlive());
            assertNull(impl.getAccessToken());
        }
    }

    @Test
    void rejectedTokenIsRenewedAndTheRequestRepeated() throws Exception {
        // A 3-second token lifetime on a second service, which replaces geni.url for this test
        // only.
        final ServiceStandIn shortLived = TestSupport.startStandIn(settings -> settings.put("token_lifetime_seconds", 3));
        try {
            final GeniCommunicationImpl impl = signedIn();
            final String firstToken = impl.getAccessToken();
            // 3.5 seconds outlasts the lifetime, so the service rejects the first token.
            Thread.sleep(3500);
            // getData is expected to renew the token and repeat the request, so the profile still
            // arrives and the token has changed.
            assertEquals("profile-6000000001", impl.getData(PROFILE, Profile.class).getId());
            assertNotEquals(firstToken, impl.getAccessToken());
        } finally {
            shortLived.stop();
            // Points back at the shared service even when the test fails, so later tests are
            // unaffected.
            System.setProperty("geni.url", standIn.url());
        }
    }

    @Test
    void requestsAreRateLimited() throws Exception {
        System.setProperty("geni.url", standIn.url());
        final GeniCommunicationImpl impl = signedIn();
        // Timing starts after sign-in, so only the four requests are measured.
        final long start = System.nanoTime();
        for (int i = 0; i < 4; i++) {
            assertEquals("Juho", impl.getData(PROFILE, Profile.class).getFirstName());
        }
        // Four requests must take more than 2,000,000,000 ns, that is more than two seconds.
        assertTrue(System.nanoTime() - start > 2_000_000_000L);
    }

    @Test
    void getDataRetriesKnownErrorsAndStopsOnOthers() throws Exception {
        System.setProperty("geni.url", standIn.url());
        final GeniCommunicationImpl impl = signedIn();

        // The 500 "Connection error" and the 429 are both retried, so three requests reach the
        // server and the third answer's profile is returned.
        answer(error(500, "Connection error"), error(429, "Rate limit exceeded."), new Object[] {200, PROFILE_JSON});
        assertEquals("Juho", impl.getData(PROFILE, Profile.class).getFirstName());
        assertEquals(3, requests.get());

        // "Access Denied" is retried too, and after three tries getData returns null.
        answer(error(403, "Access Denied"), error(403, "Access Denied"), error(403, "Access Denied"));
        assertNull(impl.getData(PROFILE, Profile.class));
        assertEquals(3, requests.get());

        // A 200 body without profile data gives null after one request, with no retry.
        answer(new Object[] {200, "{\"unknown_key\":1}"});
        assertNull(impl.getData(PROFILE, Profile.class));
        assertEquals(1, requests.get());

        // An error message that the code does not recognise is expected to end in AssertionError
        // without the token appearing in any log record.
        answer(error(500, "Something new"));
        assertThrows(AssertionError.class, () -> impl.getData(PROFILE, Profile.class));
        assertTokenNotLogged(impl);
    }

    @Test
    void postDataChecksPlacesAndHandlesErrorsOnce() throws Exception {
        System.setProperty("geni.url", standIn.url());
        final GeniCommunicationImpl impl = signedIn();

        // No answers are queued, so any request made here would go unanswered.
        answer();
        final Map<String, String> place = new HashMap<>(Map.of("place_name", "Turku", "latitude", "60.45"));
        // The place parameters make postData throw IllegalArgumentException before sending, as the
        // zero request count shows.
        assertThrows(IllegalArgumentException.class, () -> impl.postData(PROFILE + "/update", place));
        assertEquals(0, requests.get());

        // The void postData absorbs this 500 error while the typed form throws AssertionError;
        // each call sends a single request, two in all.
        answer(error(500, "can't modify frozen String"), error(500, "can't modify frozen String"));
        impl.postData(PROFILE + "/update", new HashMap<>());
        assertThrows(AssertionError.class, () -> impl.postData(PROFILE + "/update", new HashMap<>(), Profile.class));
        assertEquals(2, requests.get());

        // "Access Denied" on a post gives null without a retry, which the next call confirms by
        // receiving the queued 200 profile.
        answer(error(403, "Access Denied"), new Object[] {200, PROFILE_JSON});
        assertNull(impl.postData(PROFILE + "/update", new HashMap<>(), Profile.class));
        assertEquals("Juho", impl.postData(PROFILE + "/update", new HashMap<>(), Profile.class).getFirstName());
        assertTokenNotLogged(impl);
    }
}
