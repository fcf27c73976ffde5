/*
 * Collects request, error, duration, resource and garbage-collection counters for the web service
 * and prints a periodic status table to standard output. Each metric is a 27-slot long array:
 * slots 0–23 hold hourly buckets keyed by the UTC hour of day, slot 24 holds counts since the last
 * printed report, slot 25 holds totals since startup, and slot 26 is filled only in report copies
 * with a sum over the 24 hourly buckets. The recording methods update the current hour, delta and
 * total slots under one of two locks. The reporting thread snapshots all arrays under both locks,
 * clears the delta slot, rolls the hour bucket when the hour changes, and then formats the table
 * from the snapshot.
 */
package COM.garveren.WEBSERVICE;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

class StatCollector extends Thread {
	/**
	 * SimpleDateFormat keeps mutable state, so report() formats under a lock on it; peekReport()
	 * can run on a different thread than the reporting loop.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MMM-d HH:mm:ss", Locale.US);

	private static final Object[] headers = { "Info", "Delta", "24h", "Total" };

	/**
	 * Slot indices shared by every counter array; hourly slots 0–23 come before them, which is why
	 * the arrays have length 27.
	 */
	private static final int delta = 24;

	private static final int total = 25;

	private static final int day = 26;

	private final long[] _function_calls_served = new long[27];

	private final long[] _resource_not_found = new long[27];

	private final long[] _internal_error = new long[27];

	/**
	 * Accumulated duration is divided by the matching call count in report() to give averages; the
	 * max arrays keep the largest single duration seen per slot.
	 */
	private final long[] _function_duration_accumulated = new long[27];
	private final long[] _function_duration_max = new long[27];

	private final long[] _resources_created = new long[27];
	private final long[] _resources_collected = new long[27];

	private final long[] _GC_completed_runs = new long[27];
	private final long[] _GC_runtime_accumulated = new long[27];
	private final long[] _GC_runtime_max = new long[27];

	/**
	 * Only report(false) changes this, under both locks; the recording methods read it inside
	 * their own lock to choose the hourly bucket.
	 */
	private volatile int _curHour = 0;

	private final Object lockHitCounter = new Object();
	private final Object lockGCCounter = new Object();

	/**
	 * Advanced only by non-peek reports that are actually printed, so the "Delta" time spans back
	 * to the last printed report.
	 */
	private long lastReport = System.currentTimeMillis();
	private final long startTime = System.currentTimeMillis();

	private final long sleepMillis;

	/**
	 * The interval is given in seconds and converted once; the starting hour bucket is taken from
	 * the current time, not assumed to be 0.
	 */
	public StatCollector(long intervalSeconds) {
		sleepMillis = intervalSeconds * 1000;

		System.out.println("Activity reports generated at " + intervalSeconds + " second interval.");
		// Epoch millis modulo one day, divided by one hour, gives the UTC hour; for example 1 day
		// + 5h30m after the epoch gives 5.
		_curHour = (int) (System.currentTimeMillis() % 86400000L / 3600000L);
		if (_curHour < 0 || _curHour > 23) {
			// sanity check, should never happen
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			System.out.println("ERROR: hour out of bounds!!!");
			_curHour = 0;
		}
	}

	@Override
	public void run() {
		// After a fixed 10-second delay, it reports and sleeps in a loop. Any exception, including
		// InterruptedException from either sleep, ends the whole JVM with status 1.
		try {

			// startup pause
			Thread.sleep(10_000);

			for (;;) {
				// A null result means nothing happened since the last report, so quiet intervals
				// print nothing.
				StringBuilder report = report(false);
				if (report != null) {
					System.out.println(report.toString());
				}
				Thread.sleep(sleepMillis);
			}
		} catch (Exception ex) {
			System.out.println("Status reporting thread interrupted - shutting down!");
			ex.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Every call counts as served; a 404 also counts as not-found and any status of 500 or higher
	 * as an internal error, and the two branches exclude each other. Duration feeds both the
	 * running maximum and the sum used for averages.
	 */
	protected void servedGarverenRequest(long durationMillis, int status) {
		synchronized (lockHitCounter) {
			_function_calls_served[_curHour]++;
			_function_calls_served[total]++;
			_function_calls_served[delta]++;

			if (status == 404) {
				_resource_not_found[_curHour]++;
				_resource_not_found[total]++;
				_resource_not_found[delta]++;
			} else if (status >= 500) {
				_internal_error[_curHour]++;
				_internal_error[total]++;
				_internal_error[delta]++;
			}

			if (durationMillis > _function_duration_max[_curHour]) {
				_function_duration_max[_curHour] = durationMillis;
			}
			if (durationMillis > _function_duration_max[total]) {
				_function_duration_max[total] = durationMillis;
			}
			if (durationMillis > _function_duration_max[delta]) {
				_function_duration_max[delta] = durationMillis;
			}

			_function_duration_accumulated[_curHour] += durationMillis;
			_function_duration_accumulated[total] += durationMillis;
			_function_duration_accumulated[delta] += durationMillis;
		}
	}

	/**
	 * Records an internal error without counting a served call, so error counts can exceed served
	 * calls.
	 */
	protected void internalError() {
		synchronized (lockHitCounter) {
			_internal_error[_curHour]++;
			_internal_error[total]++;
			_internal_error[delta]++;
		}
	}

	/**
	 * Uses lockGCCounter, not lockHitCounter, so GC and resource updates do not contend with
	 * request updates.
	 */
	protected void performedGC(long durationMillis) {
		synchronized (lockGCCounter) {
			_GC_completed_runs[_curHour]++;
			_GC_completed_runs[total]++;
			_GC_completed_runs[delta]++;

			if (durationMillis > _GC_runtime_max[_curHour]) {
				_GC_runtime_max[_curHour] = durationMillis;
			}
			if (durationMillis > _GC_runtime_max[total]) {
				_GC_runtime_max[total] = durationMillis;
			}
			if (durationMillis > _GC_runtime_max[delta]) {
				_GC_runtime_max[delta] = durationMillis;
			}

			_GC_runtime_accumulated[_curHour] += durationMillis;
			_GC_runtime_accumulated[total] += durationMillis;
			_GC_runtime_accumulated[delta] += durationMillis;
		}
	}

	/**
	 * Resource counters share the GC lock; created minus collected totals give the "Resources
	 * live" figure.
	 */
	protected void resourceCreated() {
		synchronized (lockGCCounter) {
			_resources_created[_curHour]++;
			_resources_created[total]++;
			_resources_created[delta]++;
		}
	}

	protected void resourceDeleted() {
		synchronized (lockGCCounter) {
			_resources_collected[_curHour]++;
			_resources_collected[total]++;
			_resources_collected[delta]++;
		}
	}

	/**
	 * Builds the same table without clearing delta slots, moving the hour bucket, or advancing
	 * lastReport, and it never returns null.
	 */
	public StringBuilder peekReport() {
		return report(true);
	}

	/**
	 * Snapshots first so the slow formatting runs without holding either lock; peek selects the
	 * read-only path.
	 */
	private StringBuilder report(boolean peek) {
		final long now = System.currentTimeMillis();
		long[] function_calls_served = null;
		long[] resource_not_found = null;
		long[] internal_error = null;
		long[] function_duration_accumulated = null;
		long[] function_duration_max = null;
		long[] resources_created = null;
		long[] resources_collected = null;
		long[] GC_completed_runs = null;
		long[] GC_runtime_accumulated = null;
		long[] GC_runtime_max = null;

		// Both locks are taken in the order GC then hit; any other code that nests them must use
		// the same order to avoid deadlock.
		synchronized (lockGCCounter) {
			synchronized (lockHitCounter) {
				// copy data
				function_calls_served = Arrays.copyOf(_function_calls_served, _function_calls_served.length);
				resource_not_found = Arrays.copyOf(_resource_not_found, _resource_not_found.length);
				internal_error = Arrays.copyOf(_internal_error, _internal_error.length);
				function_duration_accumulated = Arrays.copyOf(_function_duration_accumulated,
						_function_duration_accumulated.length);
				function_duration_max = Arrays.copyOf(_function_duration_max, _function_duration_max.length);
				resources_created = Arrays.copyOf(_resources_created, _resources_created.length);
				resources_collected = Arrays.copyOf(_resources_collected, _resources_collected.length);
				GC_completed_runs = Arrays.copyOf(_GC_completed_runs, _GC_completed_runs.length);
				GC_runtime_accumulated = Arrays.copyOf(_GC_runtime_accumulated, _GC_runtime_accumulated.length);
				GC_runtime_max = Arrays.copyOf(_GC_runtime_max, _GC_runtime_max.length);

				// Delta slots are cleared only when calls, created or collected resources were
				// recorded. Errors or GC runs alone keep accumulating into the next delta.
				if (!peek) {
					// reset counters
					if (function_calls_served[delta] != 0 || resources_created[delta] != 0
							|| resources_collected[delta] != 0) {
						_function_calls_served[delta] = 0;
						_resource_not_found[delta] = 0;
						_internal_error[delta] = 0;
						_function_duration_accumulated[delta] = 0;
						_function_duration_max[delta] = 0;
						_resources_created[delta] = 0;
						_resources_collected[delta] = 0;
						_GC_completed_runs[delta] = 0;
						_GC_runtime_accumulated[delta] = 0;
						_GC_runtime_max[delta] = 0;
					}

					// Uses the same "now" as the report header, so the bucket chosen matches the
					// printed time.
					int curHour = (int) (now % 86400000L / 3600000L); // gives 0 to 23
					if (curHour < 0 || curHour > 23) {
						// sanity check, should never happen
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						System.out.println("ERROR: hour out of bounds!!!");
						curHour = 0;
					}

					// On an hour change the new bucket is cleared before reuse, since it still
					// holds counts from the same hour on the previous day.
					if (_curHour != curHour) {
						_curHour = curHour; // update slot

						_function_calls_served[curHour] = 0;
						_resource_not_found[curHour] = 0;
						_internal_error[curHour] = 0;
						_function_duration_accumulated[curHour] = 0;
						_function_duration_max[curHour] = 0;
						_resources_created[curHour] = 0;
						_resources_collected[curHour] = 0;
						_GC_completed_runs[curHour] = 0;
						_GC_runtime_accumulated[curHour] = 0;
						_GC_runtime_max[curHour] = 0;
					}
				}
			}
		}

		// calculate equivalent of "day" report
		function_calls_served[day] = 0;
		resource_not_found[day] = 0;
		internal_error[day] = 0;
		function_duration_accumulated[day] = 0;
		function_duration_max[day] = 0;
		resources_created[day] = 0;
		resources_collected[day] = 0;
		GC_completed_runs[day] = 0;
		GC_runtime_accumulated[day] = 0;
		GC_runtime_max[day] = 0;

		// Sums the 24 hourly buckets of the snapshot into slot 26. The current hour bucket may
		// hold only part of an hour, so the "24h" column covers roughly the last day. Maxima use
		// Math.max instead of a sum.
		for (int i = 0; i < 24; i++) {
			function_calls_served[day] += function_calls_served[i];
			resource_not_found[day] += resource_not_found[i];
			internal_error[day] += internal_error[i];
			function_duration_accumulated[day] += function_duration_accumulated[i];
			function_duration_max[day] = Math.max(function_duration_max[i], function_duration_max[day]);
			resources_created[day] += resources_created[i];
			resources_collected[day] += resources_collected[i];
			GC_completed_runs[day] += GC_completed_runs[i];
			GC_runtime_accumulated[day] += GC_runtime_accumulated[i];
			GC_runtime_max[day] = Math.max(GC_runtime_max[day], GC_runtime_max[i]);
		}

		// Uses the snapshot's delta values, taken before the reset, to decide whether there is
		// anything to print; lastReport stays unchanged when returning null.
		if (!peek && function_calls_served[delta] == 0 && resources_created[delta] == 0
				&& resources_collected[delta] == 0) {
			return null;
		}

		long duration = now - lastReport;
		if (!peek) {
			lastReport = now;
		}

		// For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as "Delta: 1
		// hour 2 minutes 5 seconds".
		long hours = duration / 3600000L;
		long minutes = (duration % 3600000L) / 60000L;
		long seconds = (duration % 60000L) / 1000L;

		final StringBuilder report = new StringBuilder();

		report.append("=========================== Status Summary =========================\n");
		synchronized (dateFormatter) {
			report.append("Time: ").append(dateFormatter.format(new Date(now))).append("       (Running since: ")
					.append(dateFormatter.format(new Date(startTime))).append(")\n");
		}

		report.append("Delta:");
		if (hours > 0)
			report.append(' ').append(hours).append(" hour");
		if (hours > 1)
			report.append('s');

		if (minutes > 0)
			report.append(' ').append(minutes).append(" minute");
		if (minutes > 1)
			report.append('s');

		// Seconds appear when non-zero, or when hours and minutes are both zero, so a zero
		// duration prints "0 seconds" instead of an empty delta.
		if (seconds > 0 || hours == 0 && minutes == 0) {
			report.append(' ').append(seconds).append(" second");
			if (seconds != 1)
				report.append('s');
		}
		report.append('\n');

		final Object[] args = new Object[4];
		// The header array supplies all four %s arguments directly, as varargs.
		report.append(String.format(" %-29s |%10s |%10s |%10s |\n", headers));
		report.append("-------------------------------|-----------|-----------|-----------|\n");

		args[0] = "Function calls served";
		args[1] = function_calls_served[delta];
		args[2] = function_calls_served[day];
		args[3] = function_calls_served[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "Resource not found";
		args[1] = resource_not_found[delta];
		args[2] = resource_not_found[day];
		args[3] = resource_not_found[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "Internal error";
		args[1] = internal_error[delta];
		args[2] = internal_error[day];
		args[3] = internal_error[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "Function duration ms. (avg.)";
		// A zero call count yields 0.0 instead of dividing by zero; for example, 1500 ms
		// accumulated over 3 calls shows 500.00.
		args[1] = function_calls_served[delta] == 0 ? 0.0 : ((double) function_duration_accumulated[delta])
				/ ((double) function_calls_served[delta]);
		args[2] = function_calls_served[day] == 0 ? 0.0 : ((double) function_duration_accumulated[day])
				/ ((double) function_calls_served[day]);
		args[3] = function_calls_served[total] == 0 ? 0.0 : ((double) function_duration_accumulated[total])
				/ ((double) function_calls_served[total]);
		report.append(String.format(Locale.US, " %-29s |%10.2f |%10.2f |%10.2f |\n", args));

		args[0] = "Function duration ms. (max.)";
		args[1] = (double) function_duration_max[delta];
		args[2] = (double) function_duration_max[day];
		args[3] = (double) function_duration_max[total];
		report.append(String.format(Locale.US, " %-29s |%10.2f |%10.2f |%10.2f |\n", args));

		args[0] = "Resources live";
		args[1] = "-";
		args[2] = "-";
		// Only the total column is meaningful for a live count, so delta and 24h print "-" and use
		// %s instead of %d.
		args[3] = resources_created[total] - resources_collected[total];
		report.append(String.format(Locale.US, " %-29s |%10s |%10s |%10d |\n", args));

		args[0] = "Resources created";
		args[1] = resources_created[delta];
		args[2] = resources_created[day];
		args[3] = resources_created[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "Resources collected";
		args[1] = resources_collected[delta];
		args[2] = resources_collected[day];
		args[3] = resources_collected[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "GC completed runs";
		args[1] = GC_completed_runs[delta];
		args[2] = GC_completed_runs[day];
		args[3] = GC_completed_runs[total];
		report.append(String.format(Locale.US, " %-29s |%10d |%10d |%10d |\n", args));

		args[0] = "GC runtime ms. (avg.)";
		args[1] = GC_completed_runs[delta] == 0 ? 0.0 : ((double) GC_runtime_accumulated[delta])
				/ ((double) GC_completed_runs[delta]);
		args[2] = GC_completed_runs[day] == 0 ? 0.0
				: ((double) GC_runtime_accumulated[day]) / ((double) GC_completed_runs[day]);
		args[3] = GC_completed_runs[total] == 0 ? 0.0
				: ((double) GC_runtime_accumulated[total]) / ((double) GC_completed_runs[total]);
		report.append(String.format(Locale.US, " %-29s |%10.2f |%10.2f |%10.2f |\n", args));

		args[0] = "GC runtime ms. (max.)";
		args[1] = (double) GC_runtime_max[delta];
		args[2] = (double) GC_runtime_max[day];
		args[3] = (double) GC_runtime_max[total];
		report.append(String.format(Locale.US, " %-29s |%10.2f |%10.2f |%10.2f |\n", args));

		// The caller prints this builder; in the reporting loop a null return means the interval
		// was skipped.
		return report;
	}
}
