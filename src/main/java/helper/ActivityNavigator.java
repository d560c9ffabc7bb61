package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Starts screens and add-on checks. */
public class ActivityNavigator {

    /**
     * Whether the add-on that opens a feature is installed: its package must be on the device.
     * A feature without an add-on (null) is always there.
     */
    public static boolean isFeatureInstalled(String feature, Activity activity, Object extra) {
        if (feature == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(feature, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Offers the add-on's page in the app store. */
    public static void promptInstall(Activity activity, String feature) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + feature)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + feature)));
        }
    }

    /** Offers the full version of the app in the app store. */
    public static void openFullVersion(Activity activity) {
        promptInstall(activity, activity.getPackageName());
    }
}
