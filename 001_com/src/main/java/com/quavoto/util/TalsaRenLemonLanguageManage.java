package com.quavoto.util;

import android.content.Context;

import com.talsaren.android.TalsaRen;

/**
 * Texts of the legacy-account notice and the float menu, by TalsaRen.USER_LANG; English otherwise.
 */
public class TalsaRenLemonLanguageManage {

	private static String pick(String en, String cn, String tw, String ko) {
		String lang = TalsaRen.USER_LANG;
		if ("zh-cn".equals(lang) || "zh-sg".equals(lang)) {
			return cn;
		} else if ("zh-tw".equals(lang) || "zh-tw2".equals(lang)) {
			return tw;
		} else if ("ko-kr".equals(lang)) {
			return ko;
		}
		return en;
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context) {
		return pick("Account upgrade", "帐号升级提示", "帳號升級提示", "계정 업그레이드 안내");
	}

	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context) {
		return pick("Your account was made with Facebook in an earlier version. Log in with Facebook to keep it.",
				"您的帐号是旧版本中通过Facebook建立的，请使用Facebook登录以继续使用。",
				"您的帳號是舊版本中透過Facebook建立的，請使用Facebook登入以繼續使用。",
				"이전 버전에서 Facebook으로 만든 계정입니다. 계속 사용하려면 Facebook으로 로그인하세요.");
	}

	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context) {
		return pick("Your account was made with Sina Weibo in an earlier version, which is no longer supported.",
				"您的帐号是旧版本中通过新浪微博建立的，该方式已不再支持。",
				"您的帳號是舊版本中透過新浪微博建立的，該方式已不再支援。",
				"이전 버전에서 Sina Weibo로 만든 계정이며, 더 이상 지원되지 않습니다.");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context) {
		return pick("OK", "确定", "確定", "확인");
	}

	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context) {
		return pick("Cancel", "取消", "取消", "취소");
	}

	public static String TalsaRenLanguageManageFloatUserCenter(Context context) {
		return pick("User Center", "用户中心", "會員中心", "사용자 센터");
	}

	public static String TalsaRenLanguageManageFloatAskQuestion(Context context) {
		return pick("Ask a Question", "客服提问", "客服提問", "문의하기");
	}

	public static String TalsaRenLanguageManageFloatFaceBook(Context context) {
		return pick("Facebook", "脸书", "臉書", "페이스북");
	}

	public static String TalsaRenLanguageManageFloatHome(Context context) {
		return pick("Home", "官网首页", "官網首頁", "홈페이지");
	}
}
