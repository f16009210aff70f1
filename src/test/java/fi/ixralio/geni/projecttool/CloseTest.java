package fi.ixralio.geni.projecttool;

import static fi.ixralio.geni.TestSupport.fx;
import static fi.ixralio.geni.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.javafx.application.LauncherImpl;

import fi.ixralio.geni.TestSupport;
import fi.ixralio.stubs.ServiceStandIn;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

class CloseTest {

    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        final ServiceStandIn standIn = TestSupport.startStandIn(settings -> { });
        // Started as the java launcher starts an Application's main class.
        final Thread program = new Thread(() -> LauncherImpl.launchApplication(
                GeniProjectTool.class.getName(), LauncherImpl.LAUNCH_MODE_CLASS, new String[0]));
        program.start();
        // Platform.runLater throws IllegalStateException until the launched program has started
        // the toolkit, so that exception counts as the window not being shown yet.
        waitUntil(() -> {
            try {
                return fx(() -> Window.getWindows().stream().anyMatch(window -> window.isShowing()
                        && "Geni-projektityökalu".equals(((Stage) window).getTitle())));
            } catch (final IllegalStateException e) {
                return false;
            }
        });
        fx(() -> {
            // The first window is taken as the main stage. The close request goes through the
            // window's own handler, just as a click on the close box would.
            final Window window = Window.getWindows().get(0);
            window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        // The join gives up after 60 seconds without failing, and the checks below decide the
        // outcome.
        program.join(60_000);
        standIn.stop();
        // The session is unbound and unexported, so nothing keeps the process alive.
        assertThrows(RemoteException.class, () -> LocateRegistry.getRegistry().list());
        // The test ends only once every non-daemon thread besides this one has finished, since any
        // that stays alive would keep the process running.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.isAlive() && !thread.isDaemon() && thread != Thread.currentThread()));
    }
}
