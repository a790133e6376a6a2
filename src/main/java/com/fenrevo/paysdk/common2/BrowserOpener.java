/*
 * Opens a URL by firing an ACTION_VIEW intent, so the system picks the app that shows it.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserOpener {

	public static void openUrl(Context ctx, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
		ctx.startActivity(intent);
	}

}
