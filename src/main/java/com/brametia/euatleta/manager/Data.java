/*
 * Joda-Time date checks. Each DateTime is compared in its own zone, and the current moment is
 * taken in the default zone.
 */
package com.brametia.euatleta.manager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Date helpers.
 */
public class Data {

	/** True when both moments fall on the same local date. */
	public static boolean isSameDay(DateTime d1, DateTime d2) {
		return d1.toLocalDate().equals(d2.toLocalDate());
	}

	/**
	 * The label shown before a chosen date: "agora, " for the current minute, then "hoje, ",
	 * "ontem, " or "amanhã, ", and "" for any other day.
	 */
	public static String getDateIndicator(DateTime data) {
		DateTime agora = new DateTime();
		// Truncating both times to the minute makes any time within the current minute count as
		// now, for example 10:15:02 and 10:15:59. This test runs first, so "agora" takes
		// precedence over "hoje".
		if (data.minuteOfDay().roundFloorCopy().equals(agora.minuteOfDay().roundFloorCopy())) {
			return "agora, ";
		}
		LocalDate dia = data.toLocalDate();
		LocalDate hoje = agora.toLocalDate();
		if (dia.equals(hoje)) {
			return "hoje, ";
		}
		if (dia.equals(hoje.minusDays(1))) {
			return "ontem, ";
		}
		if (dia.equals(hoje.plusDays(1))) {
			return "amanhã, ";
		}
		return "";
	}
}
