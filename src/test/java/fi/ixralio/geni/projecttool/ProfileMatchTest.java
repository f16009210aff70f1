/*
 * Pins down how ProfileMatch.confidence scores one profile against another. Each name word of the
 * first profile adds 1 if it appears among the second's name words and takes off 1 if it does not.
 * For dates, each known part (day, month, year) adds 1 on a match and takes off 1 on a mismatch.
 * Parts unknown on either side, and a day and month that are swapped, add nothing.
 */
package fi.ixralio.geni.projecttool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fi.ixralio.geni.comm.api.Date;
import fi.ixralio.geni.comm.api.Event;
import fi.ixralio.geni.comm.api.Profile;

import org.junit.jupiter.api.Test;

class ProfileMatchTest {

    /**
     * An event with only a date and no location.
     */
    private static Event event(final Integer day, final Integer month, final Integer year) {
        return new Event(new Date(day, month, year, null, null, null, null, null, null), null);
    }

    private static Profile names(final String first, final String middle, final String last, final String maiden) {
        return Profile.builder().firstName(first).middleName(middle).lastName(last).maidenName(maiden).build();
    }

    private static Profile born(final Event birth, final Event death) {
        return Profile.builder().birth(birth).death(death).build();
    }

    @Test
    void sameNamesAndDatesScoreEveryPart() {
        final Profile juho = Profile.builder().firstName("Juho").middleName("Matinpoika").lastName("Virtanen")
                .birth(event(3, 5, 1850)).death(event(12, 11, 1910)).build();
        // Three name words plus three matching parts for each of two dates gives 3 + 6 = 9.
        assertEquals(9, ProfileMatch.confidence(juho, juho));
    }

    @Test
    void namesArePooledExactAndScoredFromTheFirstProfile() {
        // Anna matches (+1) and Maria is missing (-1), giving 0. Turned around, only Anna is
        // checked, giving 1, so the score is not symmetric.
        assertEquals(0, ProfileMatch.confidence(names("Anna Maria", null, null, null), names("Anna", null, null, null)));
        assertEquals(1, ProfileMatch.confidence(names("Anna", null, null, null), names("Anna Maria", null, null, null)));
        // First and middle names are pooled, so word order and field do not matter, giving 2.
        // Matching is case-sensitive, so juho against Juho scores -1.
        assertEquals(2, ProfileMatch.confidence(names("Juho", "Matinpoika", null, null), names("Matinpoika Juho", null, null, null)));
        assertEquals(-1, ProfileMatch.confidence(names("juho", null, null, null), names("Juho", null, null, null)));
        // Last and maiden names are pooled the same way: Virtanen -1 and Korhonen +1 give 0. The
        // reverse gives 1.
        assertEquals(0, ProfileMatch.confidence(names(null, null, "Virtanen", "Korhonen"), names(null, null, "Korhonen", null)));
        assertEquals(1, ProfileMatch.confidence(names(null, null, "Korhonen", null), names(null, null, "Virtanen", "Korhonen")));
        // A profile with no names scores 0 whatever the other holds.
        assertEquals(0, ProfileMatch.confidence(names(null, null, null, null), names("Juho", null, "Virtanen", null)));
    }

    @Test
    void datesScoreByKnownPartAndForgiveSwappedDayAndMonth() {
        final Profile may3 = born(event(3, 5, 1850), event(12, 11, 1910));
        // In both dates the day and month are swapped and add nothing, while each year adds 1,
        // giving 2.
        assertEquals(2, ProfileMatch.confidence(may3, born(event(5, 3, 1850), event(11, 12, 1910))));
        // Year +1, month -1, day -1 give -1. The missing death date adds nothing.
        assertEquals(-1, ProfileMatch.confidence(may3, born(event(4, 6, 1850), null)));
        assertEquals(1, ProfileMatch.confidence(may3, born(event(null, null, 1850), null)));
        // The unknown year is skipped, and month 6 against 5 and day 15 against 3 give -2.
        assertEquals(-2, ProfileMatch.confidence(may3, born(event(15, 6, null), null)));
        // Events with no date score nothing.
        assertEquals(0, ProfileMatch.confidence(may3, born(new Event(null, null), new Event(null, null))));
    }
}
