/*
 * Wipes every cookie in the WebView cookie store, then starts the legacy sync manager so the
 * removal also reaches persistent storage.
 */
package org.pelnolia.app.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class Authentication {

	private static final String TAG = Authentication.class.getName();

	@SuppressWarnings("deprecation")
	public static void clearCookie(Context context) {

		// This must run first, because CookieSyncManager.getInstance() at the end only works once
		// createInstance has run.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		CookieManager.getInstance().setAcceptCookie(true);

		CookieManager.getInstance().removeExpiredCookie();

		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().startSync();

	}
}
