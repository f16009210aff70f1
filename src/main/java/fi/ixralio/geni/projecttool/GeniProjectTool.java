/*
 * Runs a JavaFX window that lists genealogy profiles in a tree table and feeds it through the
 * GeniApi singleton. The top panel picks a project or person search and hands the root item's live
 * child list to GeniApi, which fills it in the background. The returned Future is kept so that a
 * new search can cancel the one still running. The bottom panel binds labels to the result count
 * and to two queue sizes exposed by GeniApi. In start the table must be built before either panel,
 * because both panels read the table field.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Date;
import fi.ixralio.geni.comm.api.Event;
import fi.ixralio.geni.comm.api.Profile;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Comparator;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * GeniProjectTool is used to help managing the ProjectCuratorship on the
 * Geni genealogy web service.
 */
public class GeniProjectTool extends Application {

	/**
	 * Assigned once in start, before the panels are built. Its root's children are the search
	 * results, and any nested children are possible duplicates of that result.
	 */
	private TreeTableView<Profile> table;

	/**
	 * The search most recently started, or null before the first one. Each new search cancels it
	 * and then replaces it.
	 */
	private @Nullable Future<?> future;

	/**
	 * GeniApi is used before, during and after the JavaFX lifetime, so its setup and shutdown
	 * bracket the launch call.
	 */
	public static void main(final String[] args) {
		// The sign-in opens the browser through java.awt.Desktop, which blocks for ever on Linux
		// when first reached from the JavaFX application thread, so the API starts here.
		GeniApi.getInstance();

		// Returns only after the JavaFX application exits, so the shutdown below runs after the
		// window is gone.
		GeniProjectTool.launch();

		// Free API resources.
		GeniApi.getInstance().shutdown();
	}

	/**
	 * Used by both date columns. A profile with no birth or death event gets a null date, so the
	 * cell stays empty.
	 */
	private static @Nullable Date getDate(final @Nullable Event event) {
		if (event != null) {
			return event.date();
		} else {
			return null;
		}
	}

	/**
	 * Returns null when either the event or its location is missing, which leaves the place cell
	 * empty.
	 */
	private static @Nullable String getFormattedLocation(final @Nullable Event event) {
		if (event != null) {
			var location = event.location();
			if (location != null) {
				return location.formattedLocation();
			}
		}
		return null;
	}

	/**
	 * Adds the bottom status labels.
	 */
	public Node addBottomPanel() {
		var hbox = new HBox();
		hbox.setPadding(new Insets(10, 12, 10, 12));
		hbox.setSpacing(10);

		var labelProfileCount = new Label("Profiileja:");
		labelProfileCount.setMinHeight(20);
		var labelProfileCountValue = new Label();
		labelProfileCountValue.setPrefSize(50, 20);
		// Counts only the root's direct children, which are the search results. Duplicates nested
		// under a result are not included. Clearing the list at the start of a search resets this
		// label to 0.
		labelProfileCountValue.textProperty().bind(Bindings.size(table.getRoot().getChildren()).asString());

		var labelBackgroundWorkQueueSize = new Label("Taustapäivityksiä jonossa:");
		labelBackgroundWorkQueueSize.setMinHeight(20);
		var labelBackgroundWorkQueueSizeValue = new Label();
		labelBackgroundWorkQueueSizeValue.setPrefSize(50, 20);
		// asString turns the observable queue size into text that follows every change of that
		// size.
		labelBackgroundWorkQueueSizeValue.textProperty().bind(
				GeniApi.getInstance().getBackgroundUpdateWorkQueueSize().asString());

		var labelUserTaskWorkQueueSize = new Label("Käyttäjäkomentoja jonossa:");
		labelUserTaskWorkQueueSize.setMinHeight(20);
		var labelUserTaskWorkQueueSizeValue = new Label();
		labelUserTaskWorkQueueSizeValue.setPrefSize(50, 20);
		labelUserTaskWorkQueueSizeValue.textProperty().bind(
				GeniApi.getInstance().getUserActionWorkQueueSize().asString());

		hbox.getChildren().addAll(
				labelProfileCount, labelProfileCountValue,
				labelBackgroundWorkQueueSize, labelBackgroundWorkQueueSizeValue,
				labelUserTaskWorkQueueSize, labelUserTaskWorkQueueSizeValue);

		return hbox;
	}

	/**
	 * Adds the upper search field-, button- and choicebox-controls that
	 * allow the user to select between searching the whole projecttool
	 * or a specific profile.
	 */
	public Node addTopPanel() {
		var hbox = new HBox();
		hbox.setPadding(new Insets(15, 12, 15, 12));
		hbox.setSpacing(10);

		// These are final locals initialised with literals, which makes them compile-time
		// constants. Only constants can serve as the case labels of the String switch below.
		final String personSearch = "Henkilö";
		final String projectSearch = "Projekti";

		var choiceBoxActionType = new ChoiceBox<String>();
		choiceBoxActionType.getItems().addAll(projectSearch, personSearch);
		// Index 0 is the project search, so that is the default.
		choiceBoxActionType.getSelectionModel().select(0);
		choiceBoxActionType.setMinHeight(20);

		var textFieldFindNames = new TextField();
		textFieldFindNames.setPrefSize(200, 20);

		// Shared by pressing Enter in the text field and by the search button, so both start the
		// same search.
		EventHandler<ActionEvent> searchEventHandler = event -> {
			if (future != null) {
				// cancel(true) permits interrupting the earlier search, so it should stop adding
				// to the list that is cleared next.
				future.cancel(true);
			}

			ObservableList<TreeItem<Profile>> profiles = table.getRoot().getChildren();
			// The same list object is then passed to GeniApi, so the results appear in the table
			// as they arrive.
			profiles.clear();

			switch (choiceBoxActionType.getSelectionModel().getSelectedItem()) {
			case personSearch:
				future = GeniApi.getInstance().searchProfiles(
						textFieldFindNames.getCharacters().toString(), profiles);
				break;
			case projectSearch:
				future = GeniApi.getInstance().listProfiles(
						textFieldFindNames.getCharacters().toString(), profiles);
				break;
			default:
				// This is reached only if the selected string matches neither constant.
				throw new IllegalStateException();
			}
		};

		textFieldFindNames.setOnAction(searchEventHandler);

		var buttonFind = new Button("Hae");
		buttonFind.setMinHeight(20);
		buttonFind.setOnAction(searchEventHandler);

		var buttonMerge = new Button("Yhdistä");
		buttonMerge.setMinHeight(20);
		buttonMerge.setOnAction(MergeProfilesAction.createEventHandler(table));
		// Both the handler and this binding read the table's selection, which is why the table
		// must already exist here.
		buttonMerge.disableProperty().bind(MergeProfilesAction.createDisableBinding(table));

		hbox.getChildren().addAll(choiceBoxActionType, textFieldFindNames, buttonFind, buttonMerge);
		return hbox;
	}

	@Override
	@SuppressWarnings("null")
	public void start(final Stage stage) throws RemoteException, NotBoundException {
		var border = new BorderPane();

		// This must come before addTopPanel and addBottomPanel, since both dereference
		// table.getRoot().
		table = createTableView();
		border.setCenter(table);
		border.setTop(addTopPanel());
		border.setBottom(addBottomPanel());

		// Sets the initial window size in pixels, 1620 by 850.
		var scene = new Scene(border, 1620, 850);
		stage.setScene(scene);
		stage.setTitle("Geni-projektityökalu");
		stage.show();
	}

	private TreeTableView<Profile> createTableView() {
		var tableView = new TreeTableView<Profile>();

		var firstNamesColumn = new TreeTableColumn<Profile, String>("Etunimet");
		// cellData.getValue() is the TreeItem, and its getValue() is the Profile on that row.
		firstNamesColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getFirstName()));
		firstNamesColumn.setPrefWidth(100);
		tableView.getColumns().add(firstNamesColumn);

		var middleNameColumn = new TreeTableColumn<Profile, String>("Patronyymi");
		middleNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getMiddleName()));
		middleNameColumn.setPrefWidth(80);
		tableView.getColumns().add(middleNameColumn);

		var lastNameColumn = new TreeTableColumn<Profile, String>("Sukunimi");
		lastNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getLastName()));
		lastNameColumn.setPrefWidth(80);
		tableView.getColumns().add(lastNameColumn);

		var maidenNameColumn = new TreeTableColumn<Profile, String>("Syntymänimi");
		maidenNameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getMaidenName()));
		maidenNameColumn.setPrefWidth(80);
		tableView.getColumns().add(maidenNameColumn);

		var nicknamesColumn = new TreeTableColumn<Profile, String>("Tunnetaan myös nimellä");
		// Nicknames are joined with ", ", so ["A", "B"] becomes "A, B". Returning no observable at
		// all when the list is null leaves the cell empty.
		nicknamesColumn.setCellValueFactory(cellData -> {
			var nicknames = cellData.getValue().getValue().getNicknames();
			if (nicknames != null) {
				return new ReadOnlyObjectWrapper<>(nicknames.stream().collect(Collectors.joining(", ")));
			} else {
				return null;
			}
		});
		nicknamesColumn.setPrefWidth(80);
		tableView.getColumns().add(nicknamesColumn);

		var dateOfBirthColumn = new TreeTableColumn<Profile, Date>("Syntymäaika");
		dateOfBirthColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getDate(cellData.getValue().getValue().getBirth())));
		dateOfBirthColumn.setCellFactory(new DateCell());
		dateOfBirthColumn.setPrefWidth(80);
		// One comparator instance orders both the birth and death columns, so the two sort dates
		// the same way.
		Comparator<Date> dateComparator = new DateComparator();
		dateOfBirthColumn.setComparator(dateComparator);
		tableView.getColumns().add(dateOfBirthColumn);

		var placeOfBirthColumn = new TreeTableColumn<Profile, String>("Syntymäpaikka");
		placeOfBirthColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getFormattedLocation(cellData.getValue().getValue().getBirth())));
		placeOfBirthColumn.setPrefWidth(120);
		tableView.getColumns().add(placeOfBirthColumn);

		var dateOfDeathColumn = new TreeTableColumn<Profile, Date>("Kuolinaika");
		dateOfDeathColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getDate(cellData.getValue().getValue().getDeath())));
		dateOfDeathColumn.setCellFactory(new DateCell());
		dateOfDeathColumn.setPrefWidth(80);
		dateOfDeathColumn.setComparator(dateComparator);
		tableView.getColumns().add(dateOfDeathColumn);

		var placeOfDeathColumn = new TreeTableColumn<Profile, String>("Kuolinpaikka");
		placeOfDeathColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getFormattedLocation(cellData.getValue().getValue().getDeath())));
		placeOfDeathColumn.setPrefWidth(120);
		tableView.getColumns().add(placeOfDeathColumn);

		var isPublicColumn = new TreeTableColumn<Profile, String>("Julkisuus");
		// Public profiles show an empty cell, and only private ones get the text.
		isPublicColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().isPublic() ? null : "yksityinen"));
		isPublicColumn.setPrefWidth(65);
		tableView.getColumns().add(isPublicColumn);

		var isLivingColumn = new TreeTableColumn<Profile, String>("Tila");
		isLivingColumn.setCellValueFactory(cellData -> {
			var isLiving = cellData.getValue().getValue().isLiving();
			// A null isLiving means the state is unknown, so the cell stays empty instead of
			// showing either word.
			return new ReadOnlyObjectWrapper<>(isLiving == null ? null : (isLiving ? "elossa" : "kuollut"));
		});
		isLivingColumn.setPrefWidth(50);
		tableView.getColumns().add(isLivingColumn);

		var hasDataConflictsColumn = new TreeTableColumn<Profile, Hyperlink>("Tietoristiriitoja");
		hasDataConflictsColumn.setCellValueFactory(cellData -> {
			Hyperlink hyperlink = null;
			// isDataConflict returns a Boolean, so the null test must come before unboxing or a
			// NullPointerException would be thrown.
			if (cellData.getValue().getValue().isDataConflict() != null && cellData.getValue().getValue().isDataConflict()) {
				hyperlink = new Hyperlink("kyllä");
				// Clicking opens the platform browser through HostServices at a resolve page
				// addressed by the profile's guid.
				hyperlink.setOnAction(event -> getHostServices().showDocument(
						"https://www.geni.com/merge/resolve/" + cellData.getValue().getValue().getGuid()));
			}
			return new ReadOnlyObjectWrapper<>(hyperlink);
		});
		hasDataConflictsColumn.setCellFactory(new HyperlinkCell());
		hasDataConflictsColumn.setPrefWidth(80);
		tableView.getColumns().add(hasDataConflictsColumn);

		var isMergeRequestedColumn = new TreeTableColumn<Profile, String>("Yhdistämispyyntö");
		isMergeRequestedColumn.setCellValueFactory(cellData -> {
			// The cell is marked only for a non-null, non-empty list of requested merges.
			return new ReadOnlyObjectWrapper<>(cellData.getValue().getValue().getRequestedMerges() != null &&
					!cellData.getValue().getValue().getRequestedMerges().isEmpty() ? "kyllä" : null);
		});
		isMergeRequestedColumn.setPrefWidth(80);
		tableView.getColumns().add(isMergeRequestedColumn);

		var hasDuplicatesColumn = new TreeTableColumn<Profile, String>("Mahdollisia tuplia");
		hasDuplicatesColumn.setCellValueFactory(cellData -> {
			// A row is marked when its tree item has children. Possible duplicates are stored as
			// children of a result. They are added and removed while the row is shown, so the
			// value follows them.
			return Bindings.createStringBinding(() -> !cellData.getValue().getChildren().isEmpty() ? "kyllä" : null,
					cellData.getValue().getChildren());
		});
		hasDuplicatesColumn.setPrefWidth(80);
		tableView.getColumns().add(hasDuplicatesColumn);

		var profileUrlColumn = new TreeTableColumn<Profile, Hyperlink>("URL");
		profileUrlColumn.setCellValueFactory(cellData -> {
			// The link text is the profile URL, and clicking opens exactly that text.
			var hyperlink = new Hyperlink(cellData.getValue().getValue().getProfileUrl());
			hyperlink.setOnAction(event -> getHostServices().showDocument(hyperlink.getText()));
			return new ReadOnlyObjectWrapper<>(hyperlink);
		});
		profileUrlColumn.setCellFactory(new HyperlinkCell());
		profileUrlColumn.setPrefWidth(425);
		tableView.getColumns().add(profileUrlColumn);

		tableView.setRowFactory(new RowFactory());
		// The root holds an empty default Profile and is hidden. Only its children, the results,
		// show as top-level rows.
		tableView.setRoot(new TreeItem<>(Profile.builder().build()));
		tableView.setShowRoot(false);
		tableView.setTableMenuButtonVisible(true);
		// Multiple selection is needed because merging requires two selected rows.
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		return tableView;
	}
}
