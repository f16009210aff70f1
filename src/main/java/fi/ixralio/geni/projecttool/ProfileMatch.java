/*
 * Scores how likely two profiles describe the same person: confidence walks the name tokens and
 * the birth and death dates of both profiles, adding one for each part that agrees and subtracting
 * one for each that disagrees, and returns the sum. A part missing on either side adds nothing, so
 * sparse profiles score near zero. The class holds no state, and GOOD_CONFIDENCE is a fixed score
 * of 3 kept beside the method.
 */
package fi.ixralio.geni.projecttool;

import fi.ixralio.geni.comm.api.Date;
import fi.ixralio.geni.comm.api.Event;
import fi.ixralio.geni.comm.api.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ProfileMatch {

	public static final double GOOD_CONFIDENCE = 3;

	/**
	 * Only the first profile's name tokens are iterated, so the name part of the score is not
	 * symmetric: first names "Anna Maria" against "Anna" give +1 and -1, a total of 0, while the
	 * reversed call gives +1. A token repeated in the first profile counts each time it appears.
	 */
	static double confidence(final Profile profile1, final Profile profile2) {

		double confidence = 0;

		// First and middle names are pooled into one token list split on single spaces, so a token
		// matches whichever of the other profile's two fields it appears in, and word order is
		// ignored.
		List<String> profile1FirstNames = new ArrayList<String>();
		if (profile1.getFirstName() != null) {
			profile1FirstNames.addAll(Arrays.asList(profile1.getFirstName().split(" ")));
		}
		if (profile1.getMiddleName() != null) {
			profile1FirstNames.addAll(Arrays.asList(profile1.getMiddleName().split(" ")));
		}

		List<String> profile2FirstNames = new ArrayList<String>();
		if (profile2.getFirstName() != null) {
			profile2FirstNames.addAll(Arrays.asList(profile2.getFirstName().split(" ")));
		}
		if (profile2.getMiddleName() != null) {
			profile2FirstNames.addAll(Arrays.asList(profile2.getMiddleName().split(" ")));
		}

		for (var profile1FirstName : profile1FirstNames) {
			if (profile2FirstNames.contains(profile1FirstName)) {
				++confidence;
			} else {
				--confidence;
			}
		}

		// Last and maiden names are pooled the same way, so one profile's maiden name can match
		// the other profile's last name.
		List<String> profile1LastAndMaidenNames = new ArrayList<String>();
		if (profile1.getLastName() != null) {
			profile1LastAndMaidenNames.addAll(Arrays.asList(profile1.getLastName().split(" ")));
		}
		if (profile1.getMaidenName() != null) {
			profile1LastAndMaidenNames.addAll(Arrays.asList(profile1.getMaidenName().split(" ")));
		}

		List<String> profile2LastAndMaidenNames = new ArrayList<String>();
		if (profile2.getLastName() != null) {
			profile2LastAndMaidenNames.addAll(Arrays.asList(profile2.getLastName().split(" ")));
		}
		if (profile2.getMaidenName() != null) {
			profile2LastAndMaidenNames.addAll(Arrays.asList(profile2.getMaidenName().split(" ")));
		}

		for (var profile1LastOrMaidenName : profile1LastAndMaidenNames) {
			if (profile2LastAndMaidenNames.contains(profile1LastOrMaidenName)) {
				++confidence;
			} else {
				--confidence;
			}
		}

		// Dates are compared only when both profiles have a birth event with a date. Year, month
		// and day are then scored independently, and each is skipped when either side lacks it.
		if (profile2.getBirth() != null && profile1.getBirth() != null &&
				profile2.getBirth().date() != null && profile1.getBirth().date() != null) {
			if (profile2.getBirth().date().year() != null && profile1.getBirth().date().year() != null) {
				if (profile2.getBirth().date().year().equals(profile1.getBirth().date().year())) {
					++confidence;
				} else {
					--confidence;
				}
			}
			boolean monthsMismatch = false;
			if (profile2.getBirth().date().month() != null && profile1.getBirth().date().month() != null) {
				if (profile2.getBirth().date().month().equals(profile1.getBirth().date().month())) {
					++confidence;
				} else {
					--confidence;
					monthsMismatch = true;
				}
			}
			boolean daysMismatch = false;
			if (profile2.getBirth().date().day() != null && profile1.getBirth().date().day() != null) {
				if (profile2.getBirth().date().day().equals(profile1.getBirth().date().day())) {
					++confidence;
				} else {
					--confidence;
					daysMismatch = true;
				}
			}
			// Day and month may have been entered the wrong way round
			if (monthsMismatch && daysMismatch) {
				// Both flags are set only when both months and both days were present and
				// differed, so the crosswise comparison sees no nulls. The +2 cancels the two
				// penalties: 3 April against 4 March scores -1 for month and -1 for day, then +2,
				// netting 0 instead of -2.
				if (profile2.getBirth().date().month().equals(profile1.getBirth().date().day()) &&
						profile2.getBirth().date().day().equals(profile1.getBirth().date().month())) {
					confidence += 2;
				}
			}
		}

		Event profile2Death = profile2.getDeath();
		Event profile1Death = profile1.getDeath();
		// Death dates follow the same rules as birth dates, including the crosswise day and month
		// check.
		if (profile2Death != null && profile1Death != null) {
			Date profile2DeathDate = profile2Death.date();
			Date profile1DeathDate = profile1Death.date();
			if (profile2DeathDate != null && profile1DeathDate != null) {
				if (profile2DeathDate.year() != null && profile1DeathDate.year() != null) {
					if (profile2DeathDate.year().equals(profile1DeathDate.year())) {
						++confidence;
					} else {
						--confidence;
					}
				}
				boolean monthsMismatch = false;
				if (profile2DeathDate.month() != null && profile1DeathDate.month() != null) {
					if (profile2DeathDate.month().equals(profile1DeathDate.month())) {
						++confidence;
					} else {
						--confidence;
						monthsMismatch = true;
					}
				}
				boolean daysMismatch = false;
				if (profile2DeathDate.day() != null && profile1DeathDate.day() != null) {
					if (profile2DeathDate.day().equals(profile1DeathDate.day())) {
						++confidence;
					} else {
						--confidence;
						daysMismatch = true;
					}
				}
				// Day and month may have been entered the wrong way round
				if (monthsMismatch && daysMismatch) {
					if (profile2DeathDate.month().equals(profile1DeathDate.day()) &&
							profile2DeathDate.day().equals(profile1DeathDate.month())) {
						confidence += 2;
					}
				}
			}
		}

		return confidence;
	}
}
