package fi.ixralio.geni;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import fi.ixralio.stubs.ServiceStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Starts the service stand-in for a test class, reads what the browser stand-in opened and waits
 * for what the program does on its threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in on a free port with the data of stubs/service-data.json, its settings
     * changed by the given action, and points the program's settings at it.
     */
    public static ServiceStandIn startStandIn(final Consumer<ObjectNode> settings) throws IOException {
        final JsonNode data = ServiceStandIn.load("stubs/service-data.json");
        settings.accept((ObjectNode) data.get("settings"));
        final ServiceStandIn standIn = new ServiceStandIn(data, 0);
        System.setProperty("geni.url", standIn.url());
        System.setProperty("geni.appKey", data.get("settings").get("app_key").asText());
        System.setProperty("geni.appSecret", data.get("settings").get("app_secret").asText());
        return standIn;
    }

    /** What the browser stand-in has opened, from the file BROWSER_LOG that stubs/desktop names. */
    public static String browserLog() throws IOException {
        return Files.readString(Path.of(System.getenv("BROWSER_LOG")));
    }

    public static void waitUntil(final Callable<Boolean> condition) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Runs the task on the JavaFX application thread and returns its result. */
    public static <T> T fx(final Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(60, TimeUnit.SECONDS);
    }
}
