package app.ui;

import androidx.fragment.app.Fragment;

/**
 * The menu settings page. Only its name is used: SettingActivity's className names
 * the page to start at, and SettingsCategoryFragment picks its start category by it. No screen of
 * the build shows it.
 */
public class MenuSettingsFragment extends Fragment {
}
