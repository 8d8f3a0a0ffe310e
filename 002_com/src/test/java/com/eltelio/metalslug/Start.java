/*
 * Runs the game under Robolectric as a JUnit test that main can also start, replaying a
 * semicolon-separated script from the steps system property. main runs the start test through
 * JUnitCore, prints each failure's trace and exits 0 on success, 1 otherwise. For each step, start
 * either taps a view, types into one, or calls an activity method by reflection. After every step
 * it settles, builds any activities the app asked to start, and prints the screen's top, the Unity
 * messages not yet shown and isInited.
 */
package com.eltelio.metalslug;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import android.content.Intent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Starts the game under Robolectric against the server stand-in and plays Unity's part:
 * -Dsteps="Name[:arg];tap:<id name>;type:<id name>=<text>;…".
 */
@RunWith(AppTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Index of the next Unity message to print, so report prints each message once.
	 */
	private int shown;
	private final List<Activity> started = new ArrayList<>();

	/** Builds each activity that a was asked to start (a purchase page, the person centre, …), as Android would. */
	private void startedBy(Activity a) throws ClassNotFoundException {
		// Drains the intents this activity started. Each activity built from them is then checked
		// for activities it started in turn.
		for (Intent i; (i = Shadows.shadowOf(a).getNextStartedActivity()) != null;) {
			Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			Activity next = Robolectric.buildActivity(cls, i).setup().get();
			System.out.println("started " + cls.getName());
			started.add(next);
			SdkHarness.settle();
			startedBy(next);
		}
	}

	@Test
	public void start() throws Exception {
		SdkHarness.start();
		SdkHarness.thirdPartiesAtServer(); // no run reaches the real services
		try {
			Activity activity = SdkHarness.launch();
			started.add(activity);
			SdkHarness.settle();
			report("launched " + activity.getClass().getName());
			for (String step : System.getProperty("steps", "").split(";")) {
				if (step.isBlank()) continue;
				step = step.trim();
				String done = step;
				if (step.startsWith("tap:")) {
					SdkHarness.tap(step.substring(4));
				} else if (step.startsWith("type:")) {
					String[] it = step.substring(5).split("=", 2);
					// Only the first '=' splits, so "type:name=a=b" types "a=b". With no '=', an
					// empty string is typed.
					SdkHarness.type(it[0], it.length > 1 ? it[1] : "");
				} else {
					String[] it = step.split(":", 2);
					Object back = call(activity, it[0], it.length > 1 ? it[1] : null);
					if (back != null) done += " -> " + back;
				}
				SdkHarness.settle();
				// Iterates over a copy because startedBy adds to started.
				for (Activity a : new ArrayList<>(started)) startedBy(a);
				report(done);
			}
		} finally {
			SdkHarness.stop();
		}
	}

	/** Calls the activity's method of that name with no argument or one converted from arg. */
	private static Object call(Activity activity, String name, String arg) throws Exception {
		for (Method m : activity.getClass().getDeclaredMethods()) {
			// The step's argument decides between zero and one parameter. The first declared
			// method matching both name and count is called; inherited methods aren't searched.
			if (!m.getName().equals(name) || m.getParameterCount() != (arg == null ? 0 : 1)) continue;
			m.setAccessible(true);
			Object[] args = {};
			if (arg != null) {
				Class<?> t = m.getParameterTypes()[0];
				args = new Object[] { t == boolean.class ? (Object) Boolean.parseBoolean(arg)
						: t == int.class ? (Object) Integer.parseInt(arg) : arg };
			}
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : activity, args);
		}
		throw new NoSuchMethodException(name + (arg == null ? "()" : "(arg)"));
	}

	private void report(String step) {
		System.out.println("== " + step);
		System.out.print(SdkHarness.describeTop());
		for (; shown < UnityPlayer.messages.size(); shown++) System.out.println(UnityPlayer.messages.get(shown));
		System.out.println("isInited=" + metalslugActivity.isInited);
	}
}
