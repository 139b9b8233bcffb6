/*
 * Static formatters for display text: durations in seconds become clock-style strings, counts
 * become short K/M forms, past timestamps become localized "time ago" strings, and server status
 * codes map to localized error messages. The text comes from NorratiaUtils resource lookups. The
 * error table is filled once, when the class is first loaded, so it keeps the strings resolved at
 * that moment.
 */
package com.norratia.android.ui.legal;

import android.annotation.SuppressLint;

import app.res.NorratiaUtils;

import com.norratia.android.server.model.sdk.StatusModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FormatUtils {
	@SuppressLint("DefaultLocale")
	public static String formatDuration(double length) {
		// Fractions are dropped, not rounded: 3725.9 gives 3725 seconds, 62 minutes and 1 hour,
		// which formats as 1:02:05.
		int totalSeconds = (int) length;
		int totalMinutes = totalSeconds / 60;
		int totalHours = totalMinutes / 60;
		String lengthString;
		if (totalHours > 0) {
			lengthString = String.format("%d:%02d:%02d", totalHours, totalMinutes % 60, totalSeconds % 60);
		} else if (totalMinutes > 0) {
			// Under an hour the minutes field is padded to width two with a space, so 125 seconds
			// gives " 2:05".
			lengthString = String.format("%2d:%02d", totalMinutes % 60, totalSeconds % 60);
		} else {
			// Under a minute the leading 0 is literal, so 7 seconds gives 0:07.
			lengthString = String.format("0:%02d", totalSeconds % 60);
		}
		return lengthString;
	}

	@SuppressLint("DefaultLocale")
	public static String formatCount(int count) {
		String countString = Integer.toString(count);
		// The thresholds are strict and the decimal is rounded: 1000 stays "1000", 1500 gives
		// "1.5K", 2500000 gives "2.5M", and 999999 gives "1000.0K".
		if (count > 1000000) {
			countString = String.format("%.1fM", (float) count / 1000000.);
		} else if (count > 1000) {
			countString = String.format("%.1fK", (float) count / 1000.);
		}
		return countString;
	}

	public static String formatTimeAgo(long timestampMillis) {

		// Default message
		String timeAgo = NorratiaUtils.getStringResource("norratiaJustNow");

		// A timestamp that is now or in the future gives a zero or negative difference and keeps
		// the default message.
		long timeElapsed = System.currentTimeMillis() - timestampMillis;

		if (timeElapsed > 0) {

			long seconds = timeElapsed / 1000;
			long minutes = seconds / 60;
			long hours = minutes / 60;
			long days = hours / 24;
			// A month is counted as 30 days and a year as 12 such months, so a year here is 360
			// days; 400 days gives 13 months and so 1 year.
			long months = days / 30;
			long years = months / 12;

			// The largest non-zero unit wins, and its count both picks the plural form and fills
			// the format argument; 90,000,000 ms is 25 hours, so it reports 1 day.
			if (years > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeYears", (int) years, years);
			} else if (months > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeMonths", (int) months, months);
			} else if (days > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeDays", (int) days, days);
			} else if (hours > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeHours", (int) hours, hours);
			} else if (minutes > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeMinutes", (int) minutes, minutes);
			} else if (seconds > 0) {
				timeAgo = NorratiaUtils.getQuantityString("norratiaUploadTimeSeconds", (int) seconds, seconds);
			} else {
				// Reached when under one second has passed, because seconds truncates to 0.
				timeAgo = NorratiaUtils.getStringResource("norratiaJustNow");
			}

		}

		return timeAgo;

	}

	/**
	 * A double-brace initializer fills the table, which is then wrapped read-only; any status not
	 * put here has no entry.
	 */
	private static final Map<StatusModel, String> errorMessages = Collections.unmodifiableMap(new HashMap<StatusModel, String>() {
		{
			put(StatusModel.INVALID_CODE_EMAIL_LONG, NorratiaUtils.getStringResource("norratiaEmailMaxCharacters"));
			put(StatusModel.INVALID_CODE_EMAIL_TAKEN, NorratiaUtils.getStringResource("norratiaEmailInUse"));
			put(StatusModel.INVALID_CODE_EMAIL_INVALID, NorratiaUtils.getStringResource("norratiaEmailInvalid"));
			put(StatusModel.INVALID_CODE_PASSWORD_SHORT, NorratiaUtils.getStringResource("norratiaPasswordMinCharacters"));
			put(StatusModel.INVALID_CODE_PASSWORD_LONG, NorratiaUtils.getStringResource("norratiaPasswordMaxCharacters"));
			put(StatusModel.INVALID_CODE_PASSWORD_INVALID, NorratiaUtils.getStringResource("norratiaInvalidPassword"));
			put(StatusModel.INVALID_CODE_USERNAME_SHORT, NorratiaUtils.getStringResource("norratiaUsernameMinCharacters"));
			put(StatusModel.INVALID_CODE_USERNAME_LONG, NorratiaUtils.getStringResource("norratiaUsernameMaxCharacters"));
			put(StatusModel.INVALID_CODE_USERNAME_INALID_CHARS, NorratiaUtils.getStringResource("norratiaUsernameIllegalCharacters"));
			put(StatusModel.INVALID_CODE_USERNAME_TAKEN, NorratiaUtils.getStringResource("norratiaUsernameInUse"));
			put(StatusModel.ERROR_CODE_INVALID_CREDENTIALS, NorratiaUtils.getStringResource("norratiaInvalidUsernameOrPassword"));
		}
	});

	public static String getErrorMessage(StatusModel errorStatus) {
		// Returns null for any status missing from the table, null included.
		return errorMessages.get(errorStatus);
	}
}
