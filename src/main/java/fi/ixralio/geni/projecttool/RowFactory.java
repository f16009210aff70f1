/*
 * Builds each row of the profile tree table with its own context menu of three actions: merging
 * profiles, moving the middle name into the first names, and swapping two first names. The merge
 * item takes its handler and its disabled state from MergeProfilesAction for the whole table. The
 * other two items act on the row's current tree item and send the changed fields to
 * GeniApi.updateProfile.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Profile;

import java.util.HashMap;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

final class RowFactory implements Callback<TreeTableView<Profile>, TreeTableRow<Profile>> {

	@Override
	public TreeTableRow<Profile> call(final TreeTableView<Profile> table) {

		TreeTableRow<Profile> row = new TreeTableRow<>();

		var menuItemMergeProfiles = new MenuItem("Yhdistä profiilit");
		menuItemMergeProfiles.setOnAction(MergeProfilesAction.createEventHandler(table));
		menuItemMergeProfiles.disableProperty().bind(MergeProfilesAction.createDisableBinding(table));

		var menuItemMovePatronymToFirstNames = new MenuItem("Siirrä patronyymikentän sisältö etunimikenttään");
		// The trimmed first names and middle name are joined with one space, and the same update
		// clears the middle name. For example, first "Anna" and middle "Eriksdotter" become first
		// "Anna Eriksdotter". The disable binding keeps the middle name non-null here.
		menuItemMovePatronymToFirstNames.setOnAction(event -> {
			final var profile = row.getTreeItem().getValue();
			var geniUpdateParameters = new HashMap<String, String>();
			// Without first names the patronym alone becomes the first name.
			geniUpdateParameters.put("first_name", (profile.getFirstName() == null ? "" : profile.getFirstName().trim() + " ")
					+ profile.getMiddleName().trim());
			geniUpdateParameters.put("middle_name", "");
			GeniApi.getInstance().updateProfile(row.getTreeItem(), geniUpdateParameters);
		});
		// The binding depends only on treeItemProperty, so it is recomputed when the row is reused
		// for another profile, not when the shown profile's names change.
		menuItemMovePatronymToFirstNames.disableProperty().bind(
				Bindings.createBooleanBinding(() ->
				row.getTreeItem() == null ||
				row.getTreeItem().getValue().getMiddleName() == null,
				row.treeItemProperty()));

		var menuItemSwapFirstNames = new MenuItem("Vaihda etunimien järjestys");
		menuItemSwapFirstNames.setOnAction(event -> {
			final var profile = row.getTreeItem().getValue();
			var geniUpdateParameters = new HashMap<String, String>();
			var firstNames = profile.getFirstName().split(" ");
			// Only a two-token first name is reversed, turning "Anna Maria" into "Maria Anna". Any
			// other first name sends nothing.
			if (firstNames.length == 2) {
				geniUpdateParameters.put("first_name", firstNames[1] + " " + firstNames[0]);
				GeniApi.getInstance().updateProfile(row.getTreeItem(), geniUpdateParameters);
			}
		});
		menuItemSwapFirstNames.disableProperty().bind(
				Bindings.createBooleanBinding(() ->
				row.getTreeItem() == null ||
				row.getTreeItem().getValue().getFirstName() == null ||
				row.getTreeItem().getValue().getFirstName().split(" ").length != 2,
				row.treeItemProperty()));

		var contextMenu = new ContextMenu();
		contextMenu.getItems().addAll(
				menuItemMergeProfiles,
				menuItemMovePatronymToFirstNames,
				menuItemSwapFirstNames);
		row.setContextMenu(contextMenu);

		return row;
	}
}
