package com.dormevo.ixvovex.fragment;

/** Base of the connection screens of one printer (LAN, USB): the printer setting screen itself. */
public abstract class SettingsBaseFragment extends PrinterSettingFragment {
}
