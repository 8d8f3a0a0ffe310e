package com.unionconfig.constant;

/**
 * The SDK server's endpoints, each SERVER_URL + path. SERVER_URL is a placeholder that resolves
 * nowhere; set it to the real server before TalsaRen.init, which calls getUrlMessage.
 */
public class TalsaRenURLMessage {

	public static String SERVER_URL = "http://sdk-server.invalid";
	public static String KEY = "TalsaRenSdkKey2015"; // sign = md5(mob_id + game code + KEY)

	public static String API_LOGIN_URL;
	public static String API_REGIST_URL;
	public static String API_FREGIST_URL;
	public static String BIND_ACCOUNT;
	public static String CHANGE_PWD;
	public static String ADS_TRACK_URL;
	public static String REQUEST_NOTICE_MSG;
	public static String REG_Code;
	public static String EVENT_LOG_URL;
	public static String PURCHASE_LOG_FILE;
	public static String GOOGLEPLAYV3_CALLBACK_URL;
	public static String GOOGLE_VERIFY_URL;
	public static String WEB_USERCENTER_URL;
	public static String WEB_QUESTION_ASK_URL;
	public static String WEB_FORUM_URL;

	static {
		getUrlMessage("", false);
	}

	// One server serves every language; gameLanguage and the flag do not change the URLs
	public static void getUrlMessage(String gameLanguage, boolean b) {
		API_LOGIN_URL = SERVER_URL + "/api/login";
		API_REGIST_URL = SERVER_URL + "/api/regist";
		API_FREGIST_URL = SERVER_URL + "/api/fregist";
		BIND_ACCOUNT = SERVER_URL + "/api/bind";
		CHANGE_PWD = SERVER_URL + "/api/changepwd";
		ADS_TRACK_URL = SERVER_URL + "/api/adstrack";
		REQUEST_NOTICE_MSG = SERVER_URL + "/api/notice";
		REG_Code = SERVER_URL + "/api/regcode";
		EVENT_LOG_URL = SERVER_URL + "/api/event";
		PURCHASE_LOG_FILE = SERVER_URL + "/api/upload";
		GOOGLEPLAYV3_CALLBACK_URL = SERVER_URL + "/pay/googleplay/callback";
		GOOGLE_VERIFY_URL = SERVER_URL + "/pay/googleplay/verify";
		WEB_USERCENTER_URL = SERVER_URL + "/web/usercenter";
		WEB_QUESTION_ASK_URL = SERVER_URL + "/web/question";
		WEB_FORUM_URL = SERVER_URL + "/web/forum";
	}
}
