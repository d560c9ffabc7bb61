/*
 * Holds OnDateTimeSetListener, whose onDateTimeSet receives the picked date and time as two
 * strings.
 */
package com.dormevo.ixvovex.fragment;

/** The date and time pick of the report screens (helper.DateRangeUtil.pickDateTime shows it). */
public class DateTimePickerFragment {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(String date, String time);
    }
}
