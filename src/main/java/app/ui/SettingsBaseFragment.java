/*
 * Base for the settings activity's fragments. On attach it keeps the hosting SettingActivity and
 * reads the start-page name from the intent's EXTRA_CLASS_NAME.
 */
package app.ui;

import android.content.Context;
import android.widget.TextView;

import com.dormevo.ixvovex.SettingActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;

/** Base of the fragments shown by the settings activity. */
public abstract class SettingsBaseFragment extends BaseFragment {

    protected SettingActivity activity;

    protected TextView[] buttons;

    /** The settings page to start at, as the activity was asked for it. */
    protected String className;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for any host other than SettingActivity.
        activity = (SettingActivity) context;
        // Null when the intent carries no such extra.
        className = activity.getIntent().getStringExtra(SettingActivity.EXTRA_CLASS_NAME);
    }
}
