/*
 * Creates, parses, compares and formats java.sql.Timestamp values. Times are shifted by the gap
 * between the device zone and America/Los_Angeles: now subtracts that gap and adjustForTimezone
 * adds it back, so a stamp from now reads as the current time once adjusted. mostRecent picks the
 * later of two stamps or the newest of a collection, skipping nulls, and MostRecentComparator
 * orders Timestamped objects newest first.
 */
package com.zalvirex.gallery.domain;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.TimeZone;

public class TimestampFactory {
	private static final String TAG = "TimestampFactory";
	private static final boolean LOGV = false;
	/**
	 * The pattern has no zone field, so strings are read in the device's default zone;
	 * SimpleDateFormat is not thread-safe, hence parse is synchronized.
	 */
	static final SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	public static final TimeZone PST = TimeZone.getTimeZone("America/Los_Angeles");
	public static final MostRecentComparator mostRecentComparator = new MostRecentComparator();

	static synchronized Timestamp parse(String s) {
		Timestamp ret = null;
		// Null, empty or one-character input returns null without parsing; a parse failure is
		// logged and also returns null.
		if (s != null && s.length() > 1) {
			try {
				iso8601Format.setLenient(true);
				ret = new Timestamp(iso8601Format.parse(s).getTime());
			} catch (ParseException e) {
				Log.e("Eva", "Parsing ISO8601 datetime failed: " + s, e);
			}
		}
		return ret;
	}

	public static Timestamp mostRecent(Timestamp a, Timestamp b) {
		Timestamp most = null;
		if (a == null) {
			most = b;
		} else if (b == null) {
			most = a;
		} else if (a.after(b)) {
			most = a;
		} else {
			most = b;
		}
		return most;
	}

	public static Timestamp mostRecent(Timestamp a, Timestamped b) {
		return mostRecent(a, b.getMostRecentTimestamp());
	}

	/**
	 * Return the most recent of a list of TimeStampable.
	 * 
	 * @param list
	 *            the Timestampables to inspect
	 * @return the most recent Timestamp, or null.
	 */
	public static Timestamp mostRecent(Iterable<? extends Timestamped> list) {
		// An empty collection, or one whose stamps are all null, yields null.
		Timestamp most = null;
		for (Timestamped ts : list) {
			most = mostRecent(most, ts);
		}
		return most;
	}

	public static Timestamp now() {
		return new Timestamp(precompensateForTimezone(System.currentTimeMillis()));
	}

	public static long adjustForTimezone(long time) {
		long offset = getTimezoneAdjustment(time);
		return time + offset;
	}

	/**
	 * For a device at UTC+1 in January, with Los Angeles at UTC-8, this is 3600000 - (-28800000) =
	 * 32400000 ms, nine hours.
	 */
	private static int getTimezoneAdjustment(long time) {
		return TimeZone.getDefault().getOffset(time) - PST.getOffset(time);
	}

	private static long precompensateForTimezone(long time) {
		long offset = getTimezoneAdjustment(time);
		return time - offset;
	}

	public static CharSequence formatRelativeString(Timestamp dateCreated) {
		// an event or interaction without a time shows none
		if (dateCreated == null) {
			return "";
		}
		long time = dateCreated.getTime();
		long adjusted = adjustTime(time);
		CharSequence ret = DateUtils.getRelativeTimeSpanString(adjusted);

		boolean doDebug = "tomorrow".equalsIgnoreCase(ret.toString());
		if (doDebug) {
			Log.e(TAG, "time: " + time);
			Log.e(TAG, "adjustedTime: " + adjusted);
			(new Exception()).printStackTrace();
		}

		return ret;
	}

	private static long adjustTime(long time) {
		time = adjustForTimezone(time);
		long now = System.currentTimeMillis();
		// A shifted time later than now is clamped to now, so relative text never describes a
		// future moment.
		if (time > now) {
			time = now;
		}
		return time;
	}

	public static CharSequence formatDayThisWeekOrDate(Context context, Timestamp d) {
		long time = d.getTime();
		adjustTime(time);
		long now = System.currentTimeMillis();
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		return dateFormat.format(d);
	}

	public static class MostRecentComparator implements Comparator<Timestamped> {

		/**
		 * With a null and b set, (1) - (0) = 1 puts a after b; both null give 0.
		 */
		@Override
		public int compare(Timestamped a, Timestamped b) {
			// Arguments are swapped to sort newest first; a null timestamp counts as oldest.
			Timestamp ta = a.getMostRecentTimestamp(), tb = b.getMostRecentTimestamp();
			return ta == null || tb == null ? (ta == null ? 1 : 0) - (tb == null ? 1 : 0) : tb.compareTo(ta);
		}
	}
}
