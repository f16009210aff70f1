package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Profile;

import javafx.scene.control.Hyperlink;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

/**
 * Cell factory for Hyperlink columns. Each cell shows its link as the graphic, and nothing when
 * empty.
 */
final class HyperlinkCell implements Callback<TreeTableColumn<Profile,Hyperlink>,TreeTableCell<Profile,Hyperlink>> {

  @Override
  public TreeTableCell<Profile,Hyperlink> call(TreeTableColumn<Profile,Hyperlink> param) {

    return new TreeTableCell<>() {

      @Override
      protected void updateItem(final Hyperlink item,final boolean empty) {
        super.updateItem(item,empty);
        setGraphic(empty ? null : item);
      }

    };

  }

}
