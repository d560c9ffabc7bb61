/*
 * The constructor takes its three arguments and ignores them, so creating an instance has no side
 * effects.
 */
package service;

import android.content.Context;

/**
 * What UpdateCheckTask would check: the app's version and the name of its package file on the
 * maker's update server, which this build cannot reach. It holds nothing.
 */
public class AppUpdateInfo {

    public AppUpdateInfo(Context context, String currentVersion, String apkFileName) {
    }
}
