/*
 * Tests three things on the JavaFX thread: the text that DateCell.toString gives a date, how one
 * reused cell from the DateCell factory sets its tooltip and style, and how DateComparator orders
 * dates. The toolkit is started once for the class. Cells are then built and updated through fx,
 * and the protected updateItem is reached by reflection.
 */
package fi.ixralio.geni.projecttool;

import static fi.ixralio.geni.TestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.ixralio.geni.comm.api.Date;
import fi.ixralio.geni.comm.api.Profile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.TreeTableCell;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** How date cells show a date, and how date columns order them. */
class DateRulesTest {

    /**
     * A plain date: circa, range and every end part left null.
     */
    private static Date date(final Integer day, final Integer month, final Integer year) {
        return new Date(day, month, year, null, null, null, null, null, null);
    }

    /**
     * The arguments come in reading order (range, start circa, start parts, end circa, end parts)
     * and are put into the Date constructor's order: day, month, year, circa, range, endDay,
     * endMonth, endYear, endCirca.
     */
    private static Date range(final String range, final Boolean circa, final Integer day, final Integer month,
            final Integer year, final Boolean endCirca, final Integer endDay, final Integer endMonth, final Integer endYear) {
        return new Date(day, month, year, circa, range, endDay, endMonth, endYear, endCirca);
    }

    @BeforeAll
    static void startToolkit() {
        // The toolkit has to be running before fx can run cells on its thread.
        Platform.startup(() -> { });
    }

    /** One cell of the factory, shown with each date in turn as a reused cell is. */
    private static List<TreeTableCell<Profile, Date>> show(final Date... dates) throws Exception {
        // A copy is taken after each update, because the next update overwrites the same cell.
        // This shows whether a value's tooltip or red border stays behind on the following one. A
        // null date is passed as empty, as the table does for blank rows.
        return fx(() -> {
            final TreeTableCell<Profile, Date> cell = new DateCell().call(null);
            // getDeclaredMethod needs the factory's cell class itself to override updateItem.
            // setAccessible is needed because the method is protected.
            final Method updateItem = cell.getClass().getDeclaredMethod("updateItem", Date.class, boolean.class);
            updateItem.setAccessible(true);
            final List<TreeTableCell<Profile, Date>> shown = new ArrayList<>();
            for (final Date date : dates) {
                updateItem.invoke(cell, date, date == null);
                final TreeTableCell<Profile, Date> copy = new TreeTableCell<>();
                copy.setText(cell.getText());
                copy.setStyle(cell.getStyle());
                copy.setTooltip(cell.getTooltip());
                shown.add(copy);
            }
            return shown;
        });
    }

    @Test
    void textShowsKnownPartsRangesAndCirca() {
        // A null date has no text at all, rather than an empty string.
        assertNull(DateCell.toString(null));
        assertEquals("3.5.1850", DateCell.toString(date(3, 5, 1850)));
        // An unknown day or month shows as ??, and an unknown year as ????.
        assertEquals("??.5.1770", DateCell.toString(date(null, 5, 1770)));
        assertEquals("3.??.1850", DateCell.toString(date(3, null, 1850)));
        assertEquals("15.6.????", DateCell.toString(date(15, 6, null)));
        // "noin" is the circa prefix, and "before" shows as "ennen".
        assertEquals("noin 1920", DateCell.toString(range(null, true, null, null, 1920, null, null, null, null)));
        assertEquals("ennen 1800", DateCell.toString(range("before", null, null, null, 1800, null, null, null, null)));
        // "after" shows only the start, so the end year 1860 is dropped.
        assertEquals("jälkeen noin 1850", DateCell.toString(range("after", true, null, null, 1850, true, null, null, 1860)));
        // "between" joins start and end with " - ". The end's circa and its unknown day apply only
        // to the end side.
        assertEquals("1700 - noin ??.5.1710", DateCell.toString(range("between", null, null, null, 1700, true, null, 5, 1710)));
        assertEquals("???? - ????", DateCell.toString(range("between", null, null, null, null, null, null, null, null)));
    }

    @Test
    void fullDatesBefore1930GetTheJulianDateAndImpossibleOnesAreMarked() throws Exception {
        // Items 0 to 3 are full dates before 1930, item 4 is impossible, and items 5 to 7 should
        // carry no tooltip: one after 1930, one without a day, and one empty.
        final List<TreeTableCell<Profile, Date>> shown = show(
                date(1, 1, 1900),
                range("before", true, 3, 5, 1850, null, null, null, null),
                range("between", null, 1, 1, 1900, true, 1, 1, 1901),
                range("between", null, 1, 1, 1900, null, null, 1, 1901),
                date(31, 2, 1880),
                date(12, 3, 1935),
                date(null, 5, 1850),
                null);
        // 1.1.1900 minus the 12-day gap of that time gives 20.12.1899. The tooltip pads the day
        // and month to two digits, unlike the cell text.
        assertEquals("Juliaaninen kalenteri: 20.12.1899", shown.get(0).getTooltip().getText());
        // The range word and circa are kept in the tooltip. 3.5.1850 minus 12 days gives
        // 21.04.1850.
        assertEquals("Juliaaninen kalenteri: ennen noin 21.04.1850", shown.get(1).getTooltip().getText());
        // The end 1.1.1901 is 13 days back (19.12.1900), because the Julian year 1900 had a 29
        // February that the Gregorian one did not.
        assertEquals("Juliaaninen kalenteri: 20.12.1899 - noin 19.12.1900", shown.get(2).getTooltip().getText());
        // The end has no day, so only the start is converted and no " - " part is shown.
        assertEquals("Juliaaninen kalenteri: 20.12.1899", shown.get(3).getTooltip().getText());
        // The impossible date keeps its text as entered but gets a red border, and the tooltip
        // shows the error text instead of a Julian date.
        assertEquals("-fx-border-color: red", shown.get(4).getStyle());
        assertEquals("Invalid date 'FEBRUARY 31'", shown.get(4).getTooltip().getText());
        assertEquals("31.2.1880", shown.get(4).getText());
        // These come right after the red cell, so they also prove that the reused cell clears the
        // previous border and tooltip.
        for (final TreeTableCell<Profile, Date> cell : shown.subList(5, 8)) {
            assertNull(cell.getTooltip());
            assertEquals("", cell.getStyle());
        }
        // The empty cell's text is null.
        assertNull(shown.get(7).getText());
    }

    @Test
    void comparatorOrdersByYearMonthDaySkippingUnknownPartsAndPutsMissingDatesFirst() {
        // Null dates sort first. Two nulls count as equal.
        final DateComparator comparator = new DateComparator();
        assertEquals(0, comparator.compare(null, null));
        assertTrue(comparator.compare(null, date(null, null, 1700)) < 0);
        assertTrue(comparator.compare(date(null, null, 1700), null) > 0);
        assertTrue(comparator.compare(date(31, 12, 1849), date(1, 1, 1850)) < 0);
        assertTrue(comparator.compare(date(1, 6, 1850), date(30, 5, 1850)) > 0);
        assertTrue(comparator.compare(date(2, 5, 1850), date(3, 5, 1850)) < 0);
        // A part unknown on either side is skipped. (?, ?, 1890) against (?, 5, 1890) compares
        // only years, so the result is 0.
        assertEquals(0, comparator.compare(date(null, null, 1890), date(null, 5, 1890)));
        assertEquals(0, comparator.compare(date(3, null, 1890), date(3, 5, 1890)));
        // With the year skipped, month 6 against 5 decides, so this date sorts after 1850 despite
        // having no year.
        assertTrue(comparator.compare(date(15, 6, null), date(3, 5, 1850)) > 0);

        // A real sort: the null comes first, then the years in order.
        final List<Date> dates = new ArrayList<>(Arrays.asList(date(1, 1, 1900), null, date(null, null, 1700), date(3, 5, 1850)));
        dates.sort(comparator);
        assertNull(dates.get(0));
        assertEquals(List.of(1700, 1850, 1900), dates.subList(1, 4).stream().map(Date::year).toList());
    }
}
