package it.dorlatro.sdk;

import com.stubs.StubLog;

/**
 * Stand-in for the Dorlatro event-tracking SDK (the ad service isn't available here): every call
 * is accepted and recorded in StubLog.
 */
public class Track {

	public static void event(int eventId) {
		StubLog.record("Track.event(" + eventId + ")");
	}
}
