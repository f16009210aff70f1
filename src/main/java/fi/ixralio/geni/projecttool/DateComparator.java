/*
 * Orders Date values by year, then month, then day, and ignores the range and end fields.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Date;

import java.util.Comparator;

import org.checkerframework.checker.nullness.qual.Nullable;

final class DateComparator implements Comparator<Date> {

  @Override
  public int compare(final @Nullable Date o1,final @Nullable Date o2) {

    // A field decides only when both sides have it and the earlier fields tied, so {1900, no
    // month, day 5} equals {1900, 3, 5}. A null Date sorts first.
    int result = 0;

    if (o1 != null && o2 != null) {
      if (o1.year() != null && o2.year() != null) {
        result = Integer.compare(o1.year(),o2.year());
      }
      if (result == 0 && o1.month() != null && o2.month() != null) {
        result = Integer.compare(o1.month(),o2.month());
      }
      if (result == 0 && o1.day() != null && o2.day() != null) {
        result = Integer.compare(o1.day(),o2.day());
      }
    } else if (o1 != null && o2 == null) {
      result = 1;
    } else if (o1 == null && o2 != null) {
      result = -1;
    }

    return result;

  }

}
