/*
 * An Application subclass with no members, so its behavior is the default Application behavior.
 */
package com.eltelio.metalslug;

import android.app.Application;

public class metalslugApplication extends Application {
	
}
