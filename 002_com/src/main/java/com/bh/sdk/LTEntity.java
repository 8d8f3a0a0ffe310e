/*
 * Carries four account strings; the constructor sets them once and only getters follow, so an
 * instance never changes after it is built.
 */
package com.bh.sdk;

/**
 * The logged-in account as the game receives it.
 */
public class LTEntity {

	private String uid;
	private String token;
	private String gameid;
	private String channelid;

	public LTEntity(String uid, String token, String gameid, String channelid)
	{
		this.uid = uid;
		this.token = token;
		this.gameid = gameid;
		this.channelid = channelid;
	}

	public String getUid()
	{
		return uid;
	}

	public String getToken()
	{
		return token;
	}

	public String getGameid()
	{
		return gameid;
	}

	public String getChannelid()
	{
		return channelid;
	}
}
