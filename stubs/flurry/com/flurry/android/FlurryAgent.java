/*
 * Stand-in for the Flurry analytics SDK, whose served builds lack onStartSession(Context, String).
 * It only logs what the app reports and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		// Only logs; Flurry itself starts a tracked session.
		Log.i(TAG, "start session of " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "end session of " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "event: " + eventId);
	}
}
