/*
 * Renders the Date of each profile in a JavaFX tree table column as short text. For fully
 * specified dates before 1930 it also adds a tooltip with the same date converted to the Julian
 * calendar. The static toString builds the cell text, and the factory's cells reuse it. A date
 * that fails conversion marks its cell with a red border and an error tooltip, and logs a warning.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Date;
import fi.ixralio.geni.comm.api.Profile;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import org.threeten.extra.chrono.JulianDate;

/**
 * Cell factory for a column: each call returns a new cell, and the class keeps no per-cell state.
 */
final class DateCell implements Callback<TreeTableColumn<Profile,Date>,TreeTableCell<Profile,Date>> {

  private static final Logger LOGGER = Logger.getLogger(DateCell.class.getName());
  /**
   * Zero-pads day and month and is used only for the Julian tooltip; the text from toString is not
   * padded.
   */
  private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

  /**
   * Returns null for a null date, which clears the cell text. Day 5, month 3 and year 1900 give
   * "5.3.1900", a missing day gives "??.3.1900", missing both day and month leaves "1900", and a
   * missing year prints "????".
   */
  public static String toString(final Date date) {

    String result = null;

    if (date != null) {

      final StringBuilder builder = new StringBuilder();

      // add information about (before/after/between)
      if ("before".equals(date.range())) {
        builder.append("ennen ");
      } else if ("after".equals(date.range())) {
        builder.append("j\u00e4lkeen ");
      }
      // Circa works as a flag: any non-null value adds the prefix.
      if (date.circa() != null) {
        builder.append("noin ");
      }
      // The day and month placeholders appear only when at least one of the two is known, so a
      // date with only a year stays short.
      if (date.day() != null || date.month() != null) {
        if (date.day() != null) {
          builder.append(date.day());
          builder.append('.');
        } else {
          builder.append("??.");
        }
        if (date.month() != null) {
          builder.append(date.month());
          builder.append('.');
        } else {
          builder.append("??.");
        }
      }
      if (date.year() != null) {
        builder.append(date.year());
      } else {
        builder.append("????");
      }
      // add information about end date
      if ("between".equals(date.range())) {
        // The end part follows the same rules, e.g. "1900 - ??.4.1910".
        builder.append(" - ");
        if (date.endCirca() != null) {
          builder.append("noin ");
        }
        if (date.endDay() != null || date.endMonth() != null) {
          if (date.endDay() != null) {
            builder.append(date.endDay());
            builder.append('.');
          } else {
            builder.append("??.");
          }
          if (date.endMonth() != null) {
            builder.append(date.endMonth());
            builder.append('.');
          } else {
            builder.append("??.");
          }
        }
        if (date.endYear() != null) {
          builder.append(date.endYear());
        } else {
          builder.append("????");
        }
      }
      result = builder.toString();

    }

    return result;

  }

  @SuppressWarnings("nullness")  // some warnings are ignored with getters about fx cells behaviour
  @Override
  public TreeTableCell<Profile,Date> call(TreeTableColumn<Profile,Date> param) {

    return new TreeTableCell<>() {

      @Override
      protected void updateItem(final Date item,final boolean empty) {

        super.updateItem(item,empty);
        setText(DateCell.toString(item));
        // JavaFX reuses cells for different rows, so the style and tooltip are reset on every
        // update; otherwise a red border could stay on a row that no longer needs it.
        setStyle("");
        setTooltip(null);

        if (item != null && item.year() != null && item.year() < 1930
            && item.month() != null && item.day() != null) {
          // the date is before 1930 so display the julian calendar tooltip

          try {

            final StringBuilder builder = new StringBuilder("Juliaaninen kalenteri: ");
            // LocalDate.of reads the fields as a Gregorian date and throws DateTimeException for
            // impossible values such as 31.2. The converted date then shows, for example, 1.1.1900
            // as 20.12.1899.
            final LocalDate gregorianStartDate = LocalDate.of(
              item.year(),item.month(),item.day());
            final JulianDate julianStartDate = JulianDate.from(gregorianStartDate);

            if ("before".equals(item.range())) {
              builder.append("ennen ");
            } else if ("after".equals(item.range())) {
              builder.append("j\u00e4lkeen ");
            }
            if (item.circa() != null) {
              builder.append("noin ");
            }
            builder.append(DATE_FORMATTER.format(julianStartDate));

            // A failure converting the end date also reaches the catch, which replaces the whole
            // tooltip.
            if ("between".equals(item.range())
                && item.endYear() != null && item.endMonth() != null && item.endDay() != null) {
              builder.append(" - ");
              if (item.endCirca() != null) {
                builder.append("noin ");
              }
              final LocalDate gregorianEndDate = LocalDate.of(
                item.endYear(),item.endMonth(),item.endDay());
              final JulianDate julianEndDate = JulianDate.from(gregorianEndDate);
              builder.append(DATE_FORMATTER.format(julianEndDate));
            }

            setTooltip(new Tooltip(builder.toString()));

          } catch (final DateTimeException e) {

            setStyle("-fx-border-color: red");
            setTooltip(new Tooltip(e.getLocalizedMessage()));
            LOGGER.log(Level.WARNING,e.getLocalizedMessage());

          }

        }

      }

    };

  }

}
