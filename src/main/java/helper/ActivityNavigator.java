package helper;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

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

    /** Opens a screen of an add-on when its package is installed; otherwise offers the add-on. */
    public static void openFeature(String feature, Class<?> screen, Activity activity) {
        if (isFeatureInstalled(feature, activity, null)) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            promptInstall(activity, feature);
        }
    }

    /** Whether the add-on of a feature is installed (the product key names it in the store). */
    public static boolean checkAccess(String feature, Context context, String productKey) {
        try {
            context.getPackageManager().getPackageInfo(feature, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Offers the add-on of a feature. */
    public static void navigateToUpgrade(Context context, String feature) {
        promptInstall((Activity) context, feature);
    }

    /** Opens an e-mail to the given addresses with a file of the cache folder attached. */
    public static void sendEmail(Context context, String filePath, String[] to, String subject) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
