/*
 * Keeps the event search filter settings in the app's default SharedPreferences through static
 * save and get pairs that share one key per setting. initialize must run before any other call,
 * because every method reads the static sPref. Dates are stored as "yyyy-MM-dd HH:mm:ss" strings,
 * and each save commits at once.
 */
package de.callalin.lndw_app.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PreferencesService {
	/**
	 * Null until initialize is called, so any save or get before that throws a
	 * NullPointerException.
	 */
	private static SharedPreferences sPref;

	public static void initialize(Context context) {
		sPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveSerchTerm(String searchTerm) {
		sPref.edit().putString("search_term", searchTerm).commit();
	}

	@SuppressLint("SimpleDateFormat")
	public static void saveStartDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Going through Calendar yields the same instant, so the start date is stored unchanged.
		Date newDate = cal.getTime();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = format.format(newDate);
		sPref.edit().putString("search_start_date", dateString).commit();
	}

	@SuppressLint("SimpleDateFormat")
	public static void saveEndDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Uhrzeiten vor 14 Uhr werden auf den Folgetag gelegt
		if (cal.get(Calendar.HOUR_OF_DAY) < 14) {
			// Example: 01:30 on the 10th is stored as 01:30 on the 11th. A lenient Calendar rolls
			// the 31st plus one into the next month.
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		}
		Date newDate = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = format.format(newDate);
		sPref.edit().putString("search_end_date", dateString).commit();
	}

	public static void saveDistance(int distance) {
		sPref.edit().putInt("search_distance", distance).commit();
	}

	public static void saveOnlyFavorites(Boolean onlyFavorites) {
		sPref.edit().putBoolean("search_only_favorites", onlyFavorites).commit();
	}

	public static void saveSearchActive(Boolean searchActive) {
		sPref.edit().putBoolean("search_active", searchActive).commit();
	}

	public static void saveSearchGroupChecked(int groupPosition, boolean checked) {
		// Keys carry the group position, so each expandable group keeps its own flag.
		sPref.edit().putBoolean("search_group_checked_" + groupPosition, checked).commit();
	}

	public static void saveSelectedCategory(CharSequence hint, boolean checked) {
		// The key is built from the hint text, so getSelectedCategory must be called with the same
		// text to find it.
		sPref.edit().putBoolean("selected_category_" + hint.toString(), checked).commit();
	}

	/**
	 * Getting Values
	 */

	public static String getSearchTerm() {
		return sPref.getString("search_term", "");
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getStartDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			// When nothing is stored, the default is Date.toString() output, which does not match
			// the pattern, so parsing fails and the epoch is returned.
			date = format.parse(sPref.getString("search_start_date", new Date(0).toString()));
			Log.w("startdate ", date.toString());
		} catch (ParseException e) {
			date = new Date(0);
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getEndDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			// The fallback is formatted with the same pattern, so a missing key parses to that
			// far-future value instead of failing.
			date = format.parse(sPref.getString("search_end_date", format.format(new GregorianCalendar(3000, 1, 1).getTime())));
			Log.w("startdate ", date.toString());
		} catch (ParseException e) {
			// Only a stored string that fails to parse ends up here and yields the epoch.
			date = new Date(0);
		}
		return date;
	}

	public static Integer getDistance() {
		return sPref.getInt("search_distance", 0);
	}

	public static boolean getOnlyFavorites() {
		return sPref.getBoolean("search_only_favorites", false);
	}

	public static boolean getSearchActive() {
		return sPref.getBoolean("search_active", false);
	}

	public static boolean getSearchGroupChecked(int groupPosition) {
		return sPref.getBoolean("search_group_checked_" + groupPosition, false);
	}

	public static boolean getSelectedCategory(String categoryName) {
		return sPref.getBoolean("selected_category_" + categoryName.toString(), false);
	}
}
