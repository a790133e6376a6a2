/*
 * Stand-in for the APK-expansion downloader library (obfuscated d.c.a.g.a.a.c_2), keeping the one
 * call the game makes: d(Context, Intent, Class) = start the download service if required. There is
 * no licence server and no key here, so its licence check always refuses: the service is started
 * with the alarm's extras and "licensed" = false, and nothing is downloaded.
 */
package d.c.a.g.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class c_2 {

    /** Returns 0: no download (the licence is refused). */
    public static int d(Context context, Intent alarm, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        boolean licensed = checkLicence(info);
        Intent service = new Intent(context, serviceClass);
        if (alarm != null && alarm.getExtras() != null) {
            service.putExtras(alarm.getExtras());
        }
        service.putExtra("licensed", licensed);
        context.startService(service);
        return licensed ? 1 : 0;
    }

    private static boolean checkLicence(PackageInfo info) {
        Log.w("Downloader", "licence check refused: " + info.packageName + " " + info.versionName);
        return false;
    }
}
