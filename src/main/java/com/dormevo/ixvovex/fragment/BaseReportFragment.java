/*
 * Report fragment base that sets startDate and endDate in onCreate from
 * DateRangeUtil.getDefaultRange, before any view exists, so report queries built later can use
 * them.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;

import helper.DateRangeUtil;

/** Base of the report fragments: the period shown, today by default. */
public abstract class BaseReportFragment extends BaseFragment {

    protected String startDate;
    protected String endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] range = DateRangeUtil.getDefaultRange();
        // The range array holds the start at index 0 and the end at index 1.
        startDate = range[0];
        endDate = range[1];
    }
}
