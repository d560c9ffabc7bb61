/*
 * Shows the app name and the installed version name in one formatted string.
 */
package com.dormevo.ixvovex;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

/** The app's name and version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, an empty version is shown instead of failing.
            version = "";
        }
        ((TextView) findViewById(R.id.tvAbout)).setText(getString(R.string.msgAbout,
                getString(R.string.dormevo_app_name), version));
    }
}
