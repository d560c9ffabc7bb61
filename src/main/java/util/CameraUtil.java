/*
 * Asks the application's package manager for FEATURE_CAMERA_ANY, so a front camera alone also
 * counts.
 */
package util;

import android.content.pm.PackageManager;

import com.dormevo.ixvovex.POSApp;

/** The device's camera. */
public class CameraUtil {

    public static boolean hasCamera() {
        return POSApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
