/*
 * Builds the merge button's disable binding and its click handler, both reading the same table
 * selection. The button is enabled only when exactly two rows are selected and one is the tree
 * parent of the other, such as a result and a possible duplicate nested under it. The handler
 * passes both tree items to GeniApi.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Profile;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

final class MergeProfilesAction {

	private static final int REQUIRED_NUMBER_OF_SELECTED_PROFILES = 2;

	/**
	 * Profiles can be merged only if exactly two profiles are selected for which
	 * one is a parent node for the other one.
	 */
	@SuppressWarnings("null")
	static BooleanBinding createDisableBinding(final TreeTableView<Profile> table) {
		// The binding re-evaluates whenever the selected-items list changes. The ||
		// short-circuits, so get(0) and get(1) are reached only when exactly two items are
		// selected.
		return Bindings.createBooleanBinding(
				() -> table.getSelectionModel().getSelectedItems().size() != REQUIRED_NUMBER_OF_SELECTED_PROFILES ||
				(table.getSelectionModel().getSelectedItems().get(0) != table.getSelectionModel().getSelectedItems().get(1).getParent() &&
				table.getSelectionModel().getSelectedItems().get(1) != table.getSelectionModel().getSelectedItems().get(0).getParent()),
				table.getSelectionModel().getSelectedItems());
	}

	@SuppressWarnings("null")
	static EventHandler<ActionEvent> createEventHandler(final TreeTableView<Profile> table) {
		return event -> {
			ObservableList<TreeItem<Profile>> selectedItems = table.getSelectionModel().getSelectedItems();

			// Only the count is checked here, and the parent test lives in the disable binding.
			// The items are passed in selection order, so the parent may come first or second.
			if (selectedItems.size() == REQUIRED_NUMBER_OF_SELECTED_PROFILES) {
				GeniApi.getInstance().mergeProfiles(selectedItems.get(0), selectedItems.get(1));
			}
		};
	}
}
