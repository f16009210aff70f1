package fi.ixralio.geni.comm;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.AlreadyBoundException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Signs in and shares the session through the local RMI registry under the name
 * "GeniCommunication". The application's key and secret come from the settings geni.appKey and
 * geni.appSecret.
 */
public final class GeniCommunicationServer {

    private static final Logger LOGGER = Logger.getLogger(GeniCommunicationServer.class.getName());

    private static final String NAME = "GeniCommunication";

    /**
     * The token is renewed this long after the previous one, before its one-hour expiry.
     */
    private static final long REFRESH_INTERVAL_MINUTES = 50;

    /**
     * The registry holding the binding, and whether this process created it.
     */
    private static Registry registry_;
    private static boolean registryCreated_;

    private GeniCommunicationServer() {
    }

    /**
     * Signs in through the browser, then exports the session and binds it, creating the registry
     * when none is running.
     */
    public static GeniCommunication initialize()
            throws IOException, URISyntaxException, InterruptedException, AlreadyBoundException {
        final GeniCommunicationImpl obj = new GeniCommunicationImpl();
        obj.acquireAuthorization(System.getProperty("geni.appKey"), System.getProperty("geni.appSecret"));
        final GeniCommunication stub = (GeniCommunication) UnicastRemoteObject.exportObject(obj, 0);
        try {
            registry_ = LocateRegistry.getRegistry();
            registry_.bind(NAME, stub);
        } catch (final ConnectException e) {
            registry_ = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            registryCreated_ = true;
            registry_.bind(NAME, stub);
        }
        return obj;
    }

    /**
     * Keeps the session's token fresh until this thread is interrupted, then unbinds and unexports
     * what initialize exported.
     */
    public static void serve(final GeniCommunication obj) throws InterruptedException, IOException {
        try {
            while (true) {
                TimeUnit.MINUTES.sleep(REFRESH_INTERVAL_MINUTES);
                try {
                    obj.refreshToken();
                } catch (final IOException e) {
                    LOGGER.log(Level.WARNING, "", e);
                }
            }
        } catch (final InterruptedException e) {
            LOGGER.info("Stopping the shared session.");
        } finally {
            try {
                registry_.unbind(NAME);
            } catch (final NotBoundException | RemoteException e) {
                LOGGER.log(Level.WARNING, "", e);
            }
            UnicastRemoteObject.unexportObject(obj, true);
            if (registryCreated_) {
                UnicastRemoteObject.unexportObject(registry_, true);
            }
        }
    }
}
