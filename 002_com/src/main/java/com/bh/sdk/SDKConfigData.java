package com.bh.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The union config, read from the asset ltunionsdk.properties; a missing key reads as "".
 */
public class SDKConfigData {

	private final Properties params = new Properties();

	public SDKConfigData(Context context)
	{
		try (InputStream in = context.getAssets().open("ltunionsdk.properties")) {
			params.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key)
	{
		return params.getProperty(key, "");
	}
}
