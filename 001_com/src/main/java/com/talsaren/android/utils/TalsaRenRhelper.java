package com.talsaren.android.utils;

import android.content.Context;

// Looks resources up by name, so the SDK needs no R class of its own
public class TalsaRenRhelper {

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}

	private static int getResIDByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
