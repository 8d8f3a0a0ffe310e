package com.bh.sdk;

import com.platform.sdk.PlatformUser;

/**
 * Makes the channel's components for the activity given to UnionSDKInterface.init.
 */
public class ComponentFactory {

	private static ComponentFactory instance;

	private ComponentFactory()
	{
	}

	public static ComponentFactory getInstance()
	{
		if(null == instance)
		{
			instance = new ComponentFactory();
		}
		return instance;
	}

	/** Type 1 is the user component; there is no other. */
	public Object initComponent(int type)
	{
		return (type == 1) ? new PlatformUser(UnionSDKInterface.getInstance().getContext()) : null;
	}
}
