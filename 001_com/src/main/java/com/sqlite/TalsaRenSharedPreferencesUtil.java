package com.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the float handle's last position. X is 0 (left edge) or the screen width (right edge).
 */
public class TalsaRenSharedPreferencesUtil {

	private static final String PREFS = "talsaren_float";
	private static final String KEY_X = "float_x";
	private static final String KEY_Y = "float_y";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getFloatPoisitionX(Context context) {
		return prefs(context).getInt(KEY_X, 0);
	}

	public static int getFloatPoisitionY(Context context) {
		return prefs(context).getInt(KEY_Y, 0);
	}

	public static void setFloatPositonX(Context context, int x) {
		prefs(context).edit().putInt(KEY_X, x).apply();
	}

	public static void setFloatPositonY(Context context, int y) {
		prefs(context).edit().putInt(KEY_Y, y).apply();
	}
}
