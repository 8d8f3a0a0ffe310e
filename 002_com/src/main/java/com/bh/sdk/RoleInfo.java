/*
 * Gathers the game's role details through setters on an empty instance, with no checking or
 * conversion of the strings. Only the server id has a getter; the other nine fields, including the
 * send type, the levels and the two time values, can be written but not read back through this
 * class.
 */
package com.bh.sdk;

/**
 * The game's current role; every value is a string.
 */
public class RoleInfo {

	private String sendtype;
	private String playerid;
	private String rolename;
	private String rolelevel;
	private String viplevel;
	private String serverid;
	private String servername;
	private String laborunion;
	private String roleCreateTime;
	private String roleLevelMTime;

	/**
	 * Every field stays null until it is set.
	 */
	public RoleInfo()
	{
	}

	public void setSendtype(String sendtype)
	{
		this.sendtype = sendtype;
	}

	public void setPlayerid(String playerid)
	{
		this.playerid = playerid;
	}

	public void setRolename(String rolename)
	{
		this.rolename = rolename;
	}

	public void setRolelevel(String rolelevel)
	{
		this.rolelevel = rolelevel;
	}

	public void setViplevel(String viplevel)
	{
		this.viplevel = viplevel;
	}

	public String getServerid()
	{
		return serverid;
	}

	public void setServerid(String serverid)
	{
		this.serverid = serverid;
	}

	public void setServername(String servername)
	{
		this.servername = servername;
	}

	public void setLaborunion(String laborunion)
	{
		this.laborunion = laborunion;
	}

	public void setRoleCreateTime(String roleCreateTime)
	{
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleLevelMTime(String roleLevelMTime)
	{
		this.roleLevelMTime = roleLevelMTime;
	}
}
