package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserOpener {

	public static void openUrl(Context ctx, String publishUrl) {
		Uri uri = Uri.parse(publishUrl);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
		ctx.startActivity(intent);
	}

}
