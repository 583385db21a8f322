/*
 * Stand-in for LitePal's LitePalApplication (LitePal is served by no registry here): the
 * manifest's application, keeping its context for Connector.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	public static Context getContext() {
		// Null before any instance exists; LitePal's getContext throws instead.
		return sContext;
	}
}
