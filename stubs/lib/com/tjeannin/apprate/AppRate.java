/* Replacement for the AppRate library (which no registry serves here): counts launches, and once the
 * minimum launches and days are reached asks the user to rate the app. See README.md. */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
	private static final String PREFS = "apprate";
	private static final String LAUNCHES = "launches", FIRST_LAUNCH = "first_launch";
	private static final String DONT_ASK = "dont_ask", CRASHED = "crashed";

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minDays, minLaunches;
	private boolean showIfCrashed = true;

	public AppRate(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDays = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunches = launches;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean show) {
		showIfCrashed = show;
		return this;
	}

	/** Counts this launch and asks for a rating when it is time. */
	public void init() {
		if (!showIfCrashed)
			noteCrashes();
		if (prefs.getBoolean(DONT_ASK, false) || (!showIfCrashed && prefs.getBoolean(CRASHED, false)))
			return;
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
		prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();
		if (launches >= minLaunches && now - firstLaunch >= minDays * 24 * 60 * 60 * 1000)
			ask();
	}

	private void ask() {
		final String packageName = activity.getPackageName();
		CharSequence name = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				if (which == DialogInterface.BUTTON_NEUTRAL)
					prefs.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).commit();
				else
					prefs.edit().putBoolean(DONT_ASK, true).commit();
				dialog.dismiss();
			}
		};
		new AlertDialog.Builder(activity)
				.setTitle("Rate " + name)
				.setMessage("If you like " + name + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate it", answer)
				.setNeutralButton("Later", answer)
				.setNegativeButton("No, thanks", answer)
				.show();
	}

	/** Notes an uncaught exception in the preferences, then passes it on. */
	private void noteCrashes() {
		final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
		if (next instanceof CrashNote)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new CrashNote() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				prefs.edit().putBoolean(CRASHED, true).commit();
				if (next != null)
					next.uncaughtException(thread, e);
			}
		});
	}

	private static abstract class CrashNote implements Thread.UncaughtExceptionHandler {
	}
}
