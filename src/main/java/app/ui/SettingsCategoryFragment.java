/*
 * Lists the settings categories and, when one is tapped, opens the matching page in the host
 * activity. onActivityCreated hides entries by fixed rules, user role, permissions and feature
 * flags. It then builds the buttons array, whose order gives each entry an index;
 * onSaveInstanceState stores that index, and the start positions for the initial selection refer
 * to it. In two-pane mode the tapped entry stays highlighted through selectedView, and in
 * single-pane mode its text becomes the activity title. Support, full version and help use their
 * own listeners and are not in the array.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import app.settings.HelpLauncher;
import util.EmailHelper;
import helper.ActivityNavigator;
import helper.FeatureFlags;

/**
 * Fragment listing the setting categories.
 */
public class SettingsCategoryFragment extends SettingsBaseFragment {

    /**
     * Highlighted category in two-pane mode; its index in buttons is saved across recreation.
     */
    private TextView selectedView;

    private TextView posDetailButton;
    private TextView companyButton;
    private TextView menuButton;
    private TextView dineInButton;
    private TextView takeoutButton;
    private TextView deliveryButton;
    private TextView barTabButton;
    private TextView kioskButton;
    private TextView reservationButton;
    private TextView deviceButton;
    private TextView terminalButton;
    private TextView advanceButton;
    private TextView serverButton;
    private TextView serverUpgradeButton;
    private TextView preferenceButton;
    private TextView helpButton;
    private TextView supportButton;
    private TextView syncButton;
    private TextView fullVersionButton;
    private TextView mailServerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_category, container, false);

        posDetailButton = rootView.findViewById(R.id.btnPOSDetail);
        posDetailButton.setOnClickListener(this);
        companyButton = rootView.findViewById(R.id.btnCompany);
        companyButton.setOnClickListener(this);
        menuButton = rootView.findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);
        dineInButton = rootView.findViewById(R.id.btnDineIn);
        dineInButton.setOnClickListener(this);
        takeoutButton = rootView.findViewById(R.id.btnTakeout);
        takeoutButton.setOnClickListener(this);
        deliveryButton = rootView.findViewById(R.id.btnDelivery);
        deliveryButton.setOnClickListener(this);
        barTabButton = rootView.findViewById(R.id.btnBarTab);
        barTabButton.setOnClickListener(this);
        kioskButton = rootView.findViewById(R.id.btnKiosk);
        kioskButton.setOnClickListener(this);
        reservationButton = rootView.findViewById(R.id.btnReservation);
        reservationButton.setOnClickListener(this);
        deviceButton = rootView.findViewById(R.id.btnDevice);
        deviceButton.setOnClickListener(this);
        terminalButton = rootView.findViewById(R.id.btnTerminal);
        terminalButton.setOnClickListener(this);
        advanceButton = rootView.findViewById(R.id.btnAdvance);
        advanceButton.setOnClickListener(this);
        mailServerButton = rootView.findViewById(R.id.btnMailServer);
        mailServerButton.setOnClickListener(this);
        preferenceButton = rootView.findViewById(R.id.btnPreference);
        preferenceButton.setOnClickListener(this);
        serverButton = rootView.findViewById(R.id.btnServer);
        serverButton.setOnClickListener(this);

        serverUpgradeButton = rootView.findViewById(R.id.btnServerUpgrade);
        serverUpgradeButton.setOnClickListener(this);
        syncButton = rootView.findViewById(R.id.btnSync);
        syncButton.setOnClickListener(this);
        supportButton = rootView.findViewById(R.id.btnSupport);
        // Support, full version and help have their own listeners, so they bypass onClick and
        // never change the highlight or the title.
        supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EmailHelper.sendEmail(activity);
            }
        });

        fullVersionButton = rootView.findViewById(R.id.btnFullVersion);
        fullVersionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActivityNavigator.openFullVersion(activity);

            }
        });

        helpButton = rootView.findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HelpLauncher.launch(activity, true);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These are hidden whatever the role or permissions. Later, after the flag checks,
        // serverUpgradeButton, syncButton and kioskButton are hidden again unconditionally, so
        // none of these ends up visible.
        fullVersionButton.setVisibility(View.GONE);
        serverButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        mailServerButton.setVisibility(View.GONE);

        // Any role other than 0 loses the POS detail, server, upgrade, support and help entries.
        if (permissions.getCurrentUser().getRole() != 0) {
            posDetailButton.setVisibility(View.GONE);
            serverButton.setVisibility(View.GONE);
            serverUpgradeButton.setVisibility(View.GONE);
            supportButton.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            fullVersionButton.setVisibility(View.GONE);
        }

        // hide button if no access
        if (!permissions.hasPermission(1017, 1)) {
            companyButton.setVisibility(View.GONE);
            dineInButton.setVisibility(View.GONE);
            takeoutButton.setVisibility(View.GONE);
            deliveryButton.setVisibility(View.GONE);
            barTabButton.setVisibility(View.GONE);
            reservationButton.setVisibility(View.GONE);
            advanceButton.setVisibility(View.GONE);
            mailServerButton.setVisibility(View.GONE);
        }

        // hide button if the feature is disabled
        if (FeatureFlags.isDisabled(1018)) {
            menuButton.setVisibility(View.GONE);
        }
        // This flag hides three entries at once, including the mail server entry that the
        // permission check also covers.
        if (FeatureFlags.isDisabled(1019)) {
            deviceButton.setVisibility(View.GONE);
            terminalButton.setVisibility(View.GONE);
            mailServerButton.setVisibility(View.GONE);
        }
        if (FeatureFlags.isDisabled(1004)) {
            barTabButton.setVisibility(View.GONE);
        }
        if (FeatureFlags.isDisabled(1002)) {
            deliveryButton.setVisibility(View.GONE);
        }
        if (FeatureFlags.isDisabled(1007)) {
            reservationButton.setVisibility(View.GONE);
        }
        if (FeatureFlags.isDisabled(1030)) {
            kioskButton.setVisibility(View.GONE);
        }

        // hide takeout if restricted
        if (permissions.isRestricted(12200)) {
            takeoutButton.setVisibility(View.GONE);
        }

        serverUpgradeButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        kioskButton.setVisibility(View.GONE);

        // Holds 17 entries and fixes the indexes used by the saved state and by
        // selectFirstVisible. Kiosk, help and full version are left out, so they can never be
        // restored or auto-selected. Inserting or reordering entries shifts every saved and start
        // index.
        buttons = new TextView[]{posDetailButton, companyButton, menuButton, dineInButton,
                takeoutButton, deliveryButton, barTabButton, reservationButton, deviceButton,
                mailServerButton, terminalButton, advanceButton, preferenceButton, serverButton,
                serverUpgradeButton, supportButton, syncButton
        };

        // After a recreate the category that was open stays selected; its page is restored with it.
        int selected = savedInstanceState == null ? -1 : savedInstanceState.getInt("selected", -1);
        if (selected >= 0) {
            selectedView = buttons[selected];
            selectedView.setSelected(true);
        }
        //if the selectedView is null, find and select the first enabled button
        if (selectedView == null) {
            // Role 0 gets the company entry back even when the permission check above hid it.
            if (permissions.getCurrentUser().getRole() == 0) {
                companyButton.setVisibility(View.VISIBLE);
            }
            int selectedIndex = 0;
            // start index depends on the given fragment class name
            if (className != null) {
                // A Menu settings target starts the scan at index 13 of buttons and a Store
                // settings target at index 8; the scan then moves forward to the first visible
                // entry.
                if (className.equalsIgnoreCase(MenuSettingsFragment.class.getName())) {
                    selectedIndex = 13;
                } else if (className.equalsIgnoreCase(StoreSettingsFragment.class.getName())) {
                    selectedIndex = 8;
                }
            }
            // click the first visible button from the start index
            if ((activity.isTwoPane() && selectedIndex == 0) || selectedIndex > 0) {
                selectFirstVisible(selectedIndex);
            }
        }
    }

    /**
     * selectedView is set before performClick so that onClick, in two-pane mode, has a current
     * entry to deselect; here it deselects and reselects the same button. If no entry from index
     * onward is visible, nothing is selected.
     */
    private void selectFirstVisible(int index) {
        for (int i = index; i < buttons.length; i++) {
            if (buttons[i].getVisibility() == View.VISIBLE) {
                selectedView = buttons[i];
                buttons[i].performClick();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when the view was never built or nothing is selected, since indexOf returns -1
        // for an entry that is missing or null.
        outState.putInt("selected", buttons == null ? -1 : java.util.Arrays.asList(buttons).indexOf(selectedView));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Matches the clicked view by identity against the stored buttons; support, help and full
        // version never reach this point because they use their own listeners.
        if (v == posDetailButton) {
            activity.openPosDetail();

        } else if (v == companyButton) {
            activity.openCompany();

        } else if (v == menuButton) {
            activity.openMenu();

        } else if (v == dineInButton) {
            activity.openDineIn();

        } else if (v == takeoutButton) {
            activity.openTakeout();

        } else if (deliveryButton == v) {
            activity.openDelivery();

        } else if (barTabButton == v) {
            activity.openBarTab();

        } else if (kioskButton == v) {
            activity.openKiosk();

        } else if (reservationButton == v) {
            activity.openReservation();

        } else if (deviceButton == v) {
            activity.openDevice();

        } else if (terminalButton == v) {
            activity.openTerminal();

        } else if (advanceButton == v) {
            activity.openAdvance();

        } else if (mailServerButton == v) {
            activity.openMailServer();

        } else if (preferenceButton == v) {
            activity.openPreference();

        } else if (serverButton == v) {
            activity.openServer();

        } else if (serverUpgradeButton == v) {
            activity.openServerUpgrade();
        } else if (syncButton == v) {
            activity.openSync();
        }

        // Two-pane mode moves the highlight to the tapped entry; single-pane mode shows the
        // entry's text as the activity title instead.
        if (activity.isTwoPane()) {
            // deselect last button and select the new one clicked.
            selectedView.setSelected(false);
            v.setSelected(true);
            selectedView = (TextView) v;
        } else {
            activity.setTitle(((TextView) v).getText());
        }

    }

}
