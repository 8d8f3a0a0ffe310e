package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine isn't available here): a message sent
 * to a C# GameObject is printed as "UnitySendMessage obj.method json" and kept in messages.
 */
public class UnityPlayer {

	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String obj, String method, String json) {
		String line = "UnitySendMessage " + obj + "." + method + " " + json;
		messages.add(line);
		System.out.println(line);
	}
}
