package fi.ixralio.geni.projecttool;

import static fi.ixralio.geni.TestSupport.browserLog;
import static fi.ixralio.geni.TestSupport.fx;
import static fi.ixralio.geni.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.ixralio.geni.TestSupport;
import fi.ixralio.geni.comm.api.Profile;
import fi.ixralio.stubs.ServiceStandIn;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program as it starts: GeniApi signs in through the browser stand-in and serves the session
 * over RMI, and the window comes from GeniProjectTool.start. The jobs run in order on one table.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GeniProjectToolTest {

    private static final String JUHO = "profile-6000000001";
    private static final String ANNA_MARIA = "profile-6000000002";
    private static final String AINO = "profile-6000000003";
    private static final String MATTI = "profile-6000000004";
    private static final String ANTTI = "profile-6000000012";
    private static final String PEKANPOIKA = "profile-6000000013";
    private static final String JUHO_DUPLICATE = "profile-6000000101";
    private static final String ANNA_MARIA_DUPLICATE = "profile-6000000102";

    /**
     * Static because the ordered tests share one running program and one table.
     */
    private static ServiceStandIn standIn;
    private static Stage stage;
    private static TreeTableView<Profile> table;
    private static ChoiceBox<String> searchType;
    private static TextField searchField;
    private static Button findButton;
    private static Button mergeButton;
    private static Label profileCount;
    /**
     * The label listeners add on the JavaFX thread while tests read from their own thread, hence
     * copy-on-write lists.
     */
    private static final List<String> backgroundQueueTexts = new CopyOnWriteArrayList<>();
    private static final List<String> userQueueTexts = new CopyOnWriteArrayList<>();

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        standIn = TestSupport.startStandIn(settings -> { });
        // As when the java launcher starts the program: the toolkit first, then main reaches the
        // API, and its sign-in, off the JavaFX application thread.
        Platform.startup(() -> { });
        GeniApi.getInstance();
        fx(() -> {
            stage = new Stage();
            new GeniProjectTool().start(stage);
            // The controls are found by their place in the layout, so a change to the window's
            // layout in GeniProjectTool breaks these casts and indexes.
            final BorderPane border = (BorderPane) stage.getScene().getRoot();
            table = (TreeTableView<Profile>) border.getCenter();
            final List<Node> top = ((HBox) border.getTop()).getChildren();
            searchType = (ChoiceBox<String>) top.get(0);
            searchField = (TextField) top.get(1);
            findButton = (Button) top.get(2);
            mergeButton = (Button) top.get(3);
            final List<Node> bottom = ((HBox) border.getBottom()).getChildren();
            profileCount = (Label) bottom.get(1);
            ((Label) bottom.get(3)).textProperty().addListener((value, old, text) -> backgroundQueueTexts.add(text));
            ((Label) bottom.get(5)).textProperty().addListener((value, old, text) -> userQueueTexts.add(text));
            return null;
        });
    }

    @AfterAll
    static void stop() {
        standIn.stop();
    }

    @Test
    @Order(1)
    void signInOpensTheBrowserAndTheWindowShows() throws Exception {
        // The wait holds until the log shows a sign-in request and, after its last appearance, the
        // authorization text, so the newest sign-in has finished.
        final String signIn = standIn.url() + "/platform/oauth/authorize?";
        waitUntil(() -> browserLog().contains(signIn)
                && browserLog().substring(browserLog().lastIndexOf(signIn)).contains("Käyttäjä autorisoi sovelluksen."));
        assertTrue(fx(stage::isShowing));
        assertEquals("Geni-projektityökalu", fx(stage::getTitle));
        assertEquals(List.of("Projekti", "Henkilö"), fx(searchType::getItems));
        // No profiles are listed before any search.
        assertEquals("0", fx(profileCount::getText));
    }

    @Test
    @Order(2)
    void personSearchListsTheMatchingProfiles() throws Exception {
        fx(() -> {
            searchType.getSelectionModel().select("Henkilö");
            searchField.setText("Anna Maria");
            // The field's action handler is called directly with a null event, as Enter would
            // trigger it. The project search below uses the button instead, so both paths are
            // covered.
            searchField.getOnAction().handle(null);
            return null;
        });
        // The duplicate is nested, and rowIds takes in nested rows too, so both ids make up the
        // whole set.
        waitUntil(() -> fx(() -> rowIds().equals(Set.of(ANNA_MARIA, ANNA_MARIA_DUPLICATE))));
    }

    @Test
    @Order(3)
    void projectSearchListsEveryPageOfTheProject() throws Exception {
        fx(() -> {
            searchType.getSelectionModel().select("Projekti");
            searchField.setText("12345");
            findButton.fire();
            return null;
        });
        // 13 is the total across every page of the project. Matching the prefix keeps the nested
        // duplicates (6000000101 and 6000000102) out of the count.
        waitUntil(() -> fx(() -> profileCount.getText().equals("13")));
        assertEquals(13, fx(() -> rowIds().stream().filter(id -> id.startsWith("profile-60000000")).count()));
    }

    @Test
    @Order(4)
    void possibleDuplicatesAreNestedUnderTheirProfiles() throws Exception {
        waitUntil(() -> fx(() -> childIds(JUHO).equals(List.of(JUHO_DUPLICATE))
                && childIds(ANNA_MARIA).equals(List.of(ANNA_MARIA_DUPLICATE))));
        // The namesake born in 1790 is found by the search but scores too low; the last searches
        // are done once the queue is empty and the two workers have had their time.
        waitUntil(() -> fx(() -> backgroundQueueTexts.get(backgroundQueueTexts.size() - 1).equals("0")));
        Thread.sleep(3000);
        assertEquals(List.of(JUHO_DUPLICATE), fx(() -> childIds(JUHO)));
        assertEquals(List.of(), fx(() -> childIds(AINO)));
        // The duplicates column says "kyllä" only for a profile that has nested duplicates, and is
        // empty otherwise.
        waitUntil(() -> fx(() -> "kyllä".equals(shownCell("Mahdollisia tuplia", JUHO).getText())));
        assertNull(fx(() -> shownCell("Mahdollisia tuplia", AINO).getText()));
    }

    @Test
    @Order(5)
    void columnsShowTheProfiles() throws Exception {
        fx(() -> {
            // getCellData reads straight from each column's value factory, so these checks need no
            // rendered cells. Date columns hold Date values, which are formatted here with
            // DateCell.toString.
            final TreeItem<Profile> annaMaria = item(ANNA_MARIA);
            assertEquals("Anna Maria", column("Etunimet").getCellData(annaMaria));
            assertEquals("Virtanen", column("Sukunimi").getCellData(annaMaria));
            assertEquals("Korhonen", column("Syntymänimi").getCellData(annaMaria));
            assertEquals("Anni, Maija", column("Tunnetaan myös nimellä").getCellData(annaMaria));
            assertEquals("4.7.1855", DateCell.toString((fi.ixralio.geni.comm.api.Date) column("Syntymäaika").getCellData(annaMaria)));
            assertEquals("Pori, Suomi", column("Syntymäpaikka").getCellData(annaMaria));
            assertEquals("noin 1920", DateCell.toString((fi.ixralio.geni.comm.api.Date) column("Kuolinaika").getCellData(annaMaria)));
            assertEquals("kuollut", column("Tila").getCellData(annaMaria));
            // Publicity and the conflict and merge columns are null unless there is something to
            // flag, as the AINO and MATTI rows show.
            assertNull(column("Julkisuus").getCellData(annaMaria));
            assertEquals(standIn.url() + "/people/6000000002", ((Hyperlink) column("URL").getCellData(annaMaria)).getText());
            assertEquals("Matinpoika", column("Patronyymi").getCellData(item(JUHO)));
            assertEquals("Helsinki, Suomi", column("Kuolinpaikka").getCellData(item(JUHO)));
            assertEquals("yksityinen", column("Julkisuus").getCellData(item(AINO)));
            assertEquals("elossa", column("Tila").getCellData(item(AINO)));
            assertEquals("kyllä", ((Hyperlink) column("Tietoristiriitoja").getCellData(item(MATTI))).getText());
            assertNull(column("Tietoristiriitoja").getCellData(item(AINO)));
            assertEquals("kyllä", column("Yhdistämispyyntö").getCellData(item(MATTI)));
            assertNull(column("Yhdistämispyyntö").getCellData(item(AINO)));
            return null;
        });
    }

    @Test
    @Order(6)
    void dateColumnsShowJulianDatesAndImpossibleDates() throws Exception {
        // Both date columns sort with DateComparator.
        assertInstanceOf(DateComparator.class, fx(() -> column("Syntymäaika").getComparator()));
        assertInstanceOf(DateComparator.class, fx(() -> column("Kuolinaika").getComparator()));
        // shownCell needs the row to be rendered, so the wait holds until the cell has applied its
        // tooltip.
        waitUntil(() -> fx(() -> shownCell("Syntymäaika", JUHO).getTooltip() != null));
        assertEquals("Juliaaninen kalenteri: 21.04.1850", fx(() -> shownCell("Syntymäaika", JUHO).getTooltip().getText()));
        assertEquals("-fx-border-color: red", fx(() -> shownCell("Syntymäaika", "profile-6000000006").getStyle()));
        assertEquals("", fx(() -> shownCell("Syntymäaika", ANNA_MARIA).getStyle()));
    }

    @Test
    @Order(7)
    void linksOpenInTheBrowser() throws Exception {
        fx(() -> {
            ((Hyperlink) column("URL").getCellData(item(ANNA_MARIA))).fire();
            ((Hyperlink) column("Tietoristiriitoja").getCellData(item(MATTI))).fire();
            return null;
        });
        waitUntil(() -> browserLog().contains(standIn.url() + "/people/6000000002\n<!DOCTYPE html><html><body>Profile 6000000002"));
        waitUntil(() -> browserLog().contains("https://www.geni.com/merge/resolve/6000000004"));
    }

    @Test
    @Order(8)
    void patronymMovesToTheFirstNames() throws Exception {
        // Item 1 moves the patronym from the middle name onto the end of the first names and
        // clears the middle name. It is disabled for Anna Maria.
        assertTrue(fx(() -> menuItem(ANNA_MARIA, 1).isDisable()));
        fx(() -> {
            assertFalse(menuItem(ANTTI, 1).isDisable());
            menuItem(ANTTI, 1).fire();
            return null;
        });
        waitUntil(() -> fx(() -> "Antti Juhonpoika".equals(item(ANTTI).getValue().getFirstName())));
        assertNull(fx(() -> item(ANTTI).getValue().getMiddleName()));
        // A profile with no first name gets the patronym alone.
        fx(() -> {
            // PEKANPOIKA has no first name, so it ends up as the patronym alone.
            menuItem(PEKANPOIKA, 1).fire();
            return null;
        });
        waitUntil(() -> fx(() -> "Pekanpoika".equals(item(PEKANPOIKA).getValue().getFirstName())));
    }

    @Test
    @Order(9)
    void twoFirstNamesSwapPlaces() throws Exception {
        // Item 2 swaps two first names, for example "Anna Maria" becomes "Maria Anna". It is
        // disabled for Juho.
        assertTrue(fx(() -> menuItem(JUHO, 2).isDisable()));
        fx(() -> {
            assertFalse(menuItem(ANNA_MARIA, 2).isDisable());
            menuItem(ANNA_MARIA, 2).fire();
            return null;
        });
        waitUntil(() -> fx(() -> "Maria Anna".equals(item(ANNA_MARIA).getValue().getFirstName())));
    }

    @Test
    @Order(10)
    void mergeNeedsAProfileAndItsDuplicateAndRemovesTheMergedOne() throws Exception {
        final TreeItem<Profile> juho = fx(() -> item(JUHO));
        final TreeItem<Profile> duplicate = fx(() -> item(JUHO_DUPLICATE));
        final Profile before = juho.getValue();
        // The button is enabled only when exactly two rows are selected, a profile and its own
        // nested duplicate, in either order. One row, two unrelated rows, or three rows leave it
        // disabled.
        assertTrue(fx(() -> select(juho)));
        assertTrue(fx(() -> select(juho, item(ANNA_MARIA))));
        assertTrue(fx(() -> select(juho, duplicate, item(ANNA_MARIA_DUPLICATE))));
        assertFalse(fx(() -> select(duplicate, juho)));
        assertFalse(fx(() -> select(juho, duplicate)));
        assertFalse(fx(() -> menuItem(JUHO, 0).isDisable()));
        fx(() -> {
            mergeButton.fire();
            return null;
        });
        // After the merge the duplicate row is gone, and the profile's row holds a new Profile
        // object with the same id.
        waitUntil(() -> fx(() -> juho.getChildren().isEmpty() && juho.getValue() != before));
        assertEquals(JUHO, fx(() -> item(JUHO).getValue().getId()));
        assertNull(fx(() -> item(JUHO_DUPLICATE)));
        assertNotSame(before, juho.getValue());
    }

    @Test
    @Order(11)
    void secondCopyWorksThroughTheSharedSession() throws Exception {
        // The sign-ins in the log are counted before and after. The second copy is built through
        // the private constructor and has to reuse the session served over RMI, so no new
        // authorize request may appear.
        final long signIns = browserLog().lines().filter(line -> line.contains("/platform/oauth/authorize")).count();
        final Constructor<GeniApi> constructor = GeniApi.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        final GeniApi secondCopy = constructor.newInstance();
        final ObservableList<TreeItem<Profile>> found = FXCollections.observableArrayList();
        // get() waits for the search itself. The results reach the list later on the JavaFX
        // thread, hence the wait that follows.
        secondCopy.searchProfiles("Liisa Nieminen", found).get();
        waitUntil(() -> fx(() -> found.size() == 1));
        secondCopy.shutdown();
        assertEquals(signIns, browserLog().lines().filter(line -> line.contains("/platform/oauth/authorize")).count());
    }

    @Test
    @Order(12)
    void statusBarCountsQueuedWork() throws Exception {
        // Some of the recorded texts must be above zero, and the last of each must come back to 0.
        assertTrue(backgroundQueueTexts.stream().anyMatch(text -> Integer.parseInt(text) > 0));
        assertTrue(userQueueTexts.stream().anyMatch(text -> Integer.parseInt(text) > 0));
        waitUntil(() -> backgroundQueueTexts.get(backgroundQueueTexts.size() - 1).equals("0")
                && userQueueTexts.get(userQueueTexts.size() - 1).equals("0"));
    }

    /** The ids of the rows, nested ones included. */
    private static Set<String> rowIds() {
        // Only two levels are walked, the top rows and their direct children, which matches how
        // duplicates are nested.
        return table.getRoot().getChildren().stream()
                .flatMap(row -> java.util.stream.Stream.concat(java.util.stream.Stream.of(row), row.getChildren().stream()))
                .map(row -> row.getValue().getId())
                .collect(Collectors.toSet());
    }

    private static List<String> childIds(final String id) {
        return item(id).getChildren().stream().map(child -> child.getValue().getId()).collect(Collectors.toList());
    }

    /**
     * Searches the same two levels and returns null when the id is absent, which the merge test
     * uses to confirm a row was removed.
     */
    private static TreeItem<Profile> item(final String id) {
        for (final TreeItem<Profile> row : table.getRoot().getChildren()) {
            if (id.equals(row.getValue().getId())) {
                return row;
            }
            for (final TreeItem<Profile> child : row.getChildren()) {
                if (id.equals(child.getValue().getId())) {
                    return child;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> TreeTableColumn<Profile, T> column(final String title) {
        // Finds the column by its header text and throws if there is none. T is only a cast for
        // the caller's convenience.
        return (TreeTableColumn<Profile, T>) table.getColumns().stream()
                .filter(column -> column.getText().equals(title)).findFirst().orElseThrow();
    }

    /** The cell that the table shows for the profile in the column. */
    private static TreeTableCell<?, ?> shownCell(final String title, final String id) {
        // Only cells the table has actually rendered are found, so the profile's row must be on
        // screen. Otherwise orElseThrow fails. Columns are compared by identity.
        return table.lookupAll(".tree-table-cell").stream()
                .map(node -> (TreeTableCell<?, ?>) node)
                .filter(cell -> cell.getTableColumn() == column(title) && cell.getTableRow() != null
                        && cell.getTableRow().getItem() != null && id.equals(((Profile) cell.getTableRow().getItem()).getId()))
                .findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static MenuItem menuItem(final String id, final int index) {
        // The context menu belongs to the rendered row, so the row must be on screen as well.
        final TreeTableRow<Profile> row = table.lookupAll(".tree-table-row-cell").stream()
                .map(node -> (TreeTableRow<Profile>) node)
                .filter(candidate -> candidate.getTreeItem() != null && id.equals(candidate.getTreeItem().getValue().getId()))
                .findFirst().orElseThrow();
        return row.getContextMenu().getItems().get(index);
    }

    /** Selects the rows and tells whether the merge button is disabled. */
    @SafeVarargs
    private static boolean select(final TreeItem<Profile>... items) {
        // The parent and each item are expanded so that nested duplicates become visible rows. The
        // selection is cleared first so only the given items stay selected.
        items[0].getParent().setExpanded(true);
        for (final TreeItem<Profile> item : items) {
            item.setExpanded(true);
        }
        table.getSelectionModel().clearSelection();
        for (final TreeItem<Profile> item : items) {
            table.getSelectionModel().select(item);
        }
        return mergeButton.isDisable();
    }
}
