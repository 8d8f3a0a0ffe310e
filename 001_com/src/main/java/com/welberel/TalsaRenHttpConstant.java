/*
 * Holds the endpoint addresses and fixed values that the game's third-party sign-in and sharing
 * code uses for Sina Weibo, Tencent Weibo, QQ, Facebook, Google and Twitter, grouped by service.
 * Every member is a public static string that callers read directly. All of them except the Google
 * redirect address are non-final, so any code can reassign one at run time and every later reader
 * sees the new value.
 */
package com.welberel;

/**
 * 游戏所有第三方互联的url
 * 
 * @FileName:TalsaRenHttpConstant.java
 * 
 */
public class TalsaRenHttpConstant {

	// sina
	public static String SINA_TOKEN = "https://api.weibo.com/oauth2/authorize?";
	/**
	 * Addresses that end in a question mark, here and in the other groups, expect the caller to
	 * append the OAuth query parameters directly after them.
	 */
	public static String SINA_ACCESS_TOKEN = "https://api.weibo.com/oauth2/access_token?";
	public static String sina_HTTP_share = "https://api.weibo.com/2/statuses/update.json";
	// sina分享的图片
	public static String requestForSinaSharePic = "https://upload.api.weibo.com/2/statuses/upload.json";
	// sina获取token的信息
	public static String requestForSinaGetTokenInfo = "https://api.weibo.com/oauth2/get_token_info";

	// qqweibo
	public static String qqweiboRequestForCode = "https://open.t.qq.com/cgi-bin/oauth2/authorize?";
	public static String qqweiboRequestForaccesstoken = "https://open.t.qq.com/cgi-bin/oauth2/access_token?";
	public static String qqweiboRequestForShare = "https://open.t.qq.com/api/t/add";

	// qq
	public static String QQ_TOKEN = "https://graph.qq.com/oauth2.0/authorize?";
	/**
	 * These follow the usual OAuth 2.0 order: the authorize address gives a code, the token
	 * address exchanges that code for an access token, and the last address is then read with that
	 * token.
	 */
	public static String QQ_ACCESS_TOKEN = "https://graph.qq.com/oauth2.0/token?";
	public static String OpenidId_url = "https://graph.qq.com/oauth2.0/me";

	// Facebook
	public static String fb_Token = "https://www.facebook.com/dialog/oauth?";
	public static String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token?";
	public static String fb_user = "https://graph.facebook.com/me";
	public static String fb_share = "https://graph.facebook.com/me/feed/";

	// google
	public final static String googleRedirectUri = "http://localhost";
	/**
	 * A space-separated list of scopes, the form that OAuth 2.0 uses for its scope parameter.
	 */
	public static String googleScope = "email profile";
	public static String requestForTokenUrl = "https://accounts.google.com/o/oauth2/auth";
	public static String requestForAccessToken = "https://accounts.google.com/o/oauth2/token";
	public static String requestForUserInfo = "https://www.googleapis.com/oauth2/v1/userinfo";

	// twitter
	public static String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
	/**
	 * With the request-token address above and the access-token address below, this makes up the
	 * three steps of the OAuth 1.0a sign-in, used in that order.
	 */
	public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
	public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
	// twitter帖子分享链接
	public static String twitterUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
	// twitter帖子图片分享链接
	public static String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";
	// http请求到达twitter的回调url
	public static String HTTP_TWITTER_CALLBACK_URL = "http://gamesite.example";
}
