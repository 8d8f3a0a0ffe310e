package com.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared call log of the stand-ins for the outside ad SDKs: each accepted call is kept here as
 * "Class.method(args)" (Context/Activity arguments left out) and printed.
 */
public final class StubLog {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void record(String call) {
		calls.add(call);
		System.out.println(call);
	}
}
