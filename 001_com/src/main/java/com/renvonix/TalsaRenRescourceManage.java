package com.renvonix;

import android.content.Context;

import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Drawable ids of the float handle and menu. Every language uses the same art.
 */
public class TalsaRenRescourceManage {
	static int userCenterResource;
	static int customServiceAskQuestionResource;
	static int customServiceFaceBook;
	static int forumResource;
	static int defaultResource;
	static int rightMenuResource;
	static int leftMenuResource;
	static int focusLeftResource;
	static int focusRightResource;

	public static void addRescourceByLanguage(Context context) {
		userCenterResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_usercenter");
		customServiceAskQuestionResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_question");
		customServiceFaceBook = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_facebook");
		forumResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_home");
		defaultResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_handle");
		focusLeftResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_handle_left");
		focusRightResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_handle_right");
		leftMenuResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_menu_left");
		rightMenuResource = TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_float_menu_right");
	}
}
