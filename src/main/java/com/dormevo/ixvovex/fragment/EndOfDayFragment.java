/*
 * Runs the end-of-day checklist dialog and holds the state of each check only in the visibility of
 * its pass and fail images. Ignore buttons mark a check passed locally, while action buttons
 * either open another screen or hand this fragment to the presenter. Every mark step reruns
 * updateReportButton, which unlocks the report action once the required checks show as passed.
 * Passing the report unlocks close-day, which asks for confirmation and then calls
 * presenter.closeDay; showEndDayMessage then toasts, dismisses the dialog and restarts the app.
 * The presenter comes from the host in onActivityCreated, and onResume asks it to reload the kds,
 * clock and trial statuses.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dormevo.pos.bean.OperationTime;
import com.dormevo.ixvovex.OpCashInOutActivity;
import com.dormevo.ixvovex.OpOrderTableActivity;
import com.dormevo.ixvovex.OpOrderUnpaidActivity;
import com.dormevo.ixvovex.server.R;

import common.ActiveTrialChecker;
import common.CategoryClickListener;
import dialog.ConfirmDialog;
import presenter.EndOfDayPresenter;
import dates.DateFormatter;
import helper.ActivityNavigator;

public class EndOfDayFragment extends DialogBaseFragment implements View.OnClickListener {

    /**
     * Tapping this image calls resetAll.
     */
    private ImageView refreshImage;

    /**
     * For each check, a visible pass image is the only record that it passed, and both
     * updateReportButton and onSaveInstanceState read it.
     */
    private ImageView kdsPassImage;
    private ImageView kdsFailImage;
    private ImageView clockPassImage;
    private ImageView clockFailImage;
    private ImageView orderNumberPassImage;
    private ImageView orderNumberFailImage;
    private ImageView closeOrderPassImage;
    private ImageView closeOrderFailImage;
    private ImageView trialPassImage;
    private ImageView trialFailImage;
    private ImageView reportPassImage;
    private ImageView reportFailImage;
    private ImageView cashPassImage;
    private ImageView cashFailImage;
    private ImageView invoicePassImage;
    private ImageView invoiceFailImage;
    private ImageView deletePassImage;
    private ImageView deleteFailImage;

    private Button kdsIgnoreButton;
    private Button kdsActionButton;
    private Button clockIgnoreButton;
    private Button clockActionButton;
    private Button orderNumberIgnoreButton;
    private Button orderNumberActionButton;
    private Button closeOrderIgnoreButton;
    private Button closeOrderActionButton;
    private Button invoiceIgnoreButton;
    private Button invoiceActionButton;
    private Button deleteIgnoreButton;
    private Button deleteActionButton;

    /**
     * The trial and report rows have no ignore button; their single action button marks them
     * passed.
     */
    private Button trialActionButton;
    private Button cashIgnoreButton;
    private Button cashCloseOutButton;
    private Button reportActionButton;
    private Button closeDayButton;

    private LinearLayout trialLayout;
    private LinearLayout kdsLayout;

    /**
     * Set in onAttach and used as the context for intents, dialogs, toasts and the presenter.
     */
    private Activity orderTableActivity;
    private EndOfDayPresenter presenter;

    /**
     * The trial row has no ignore button, so only the action button is disabled here.
     */
    private void markTrialPassed() {
        trialPassImage.setVisibility(View.VISIBLE);
        trialFailImage.setVisibility(View.GONE);
        trialActionButton.setEnabled(false);
        updateReportButton();
    }

    private void markCashCloseOutPassed() {
        cashPassImage.setVisibility(View.VISIBLE);
        cashFailImage.setVisibility(View.GONE);
        cashIgnoreButton.setEnabled(false);
        cashCloseOutButton.setEnabled(false);
        updateReportButton();
    }

    /**
     * This is the only place in this class that enables the close-day button. It does not call
     * updateReportButton, which ignores the report row once it has passed.
     */
    private void markReportPassed() {
        reportPassImage.setVisibility(View.VISIBLE);
        reportFailImage.setVisibility(View.GONE);
        reportActionButton.setEnabled(false);
        closeDayButton.setEnabled(true);
    }

    /**
     * Returns every shown check to failed, except kds when its row is hidden, and disables
     * close-day. It then calls onResume so the presenter reloads statuses, and finally recomputes
     * the report button. Invoice and delete are not reset because their rows are hidden.
     */
    private void resetAll() {
        // close order
        closeOrderPassImage.setVisibility(View.GONE);
        closeOrderFailImage.setVisibility(View.VISIBLE);
        closeOrderIgnoreButton.setEnabled(true);
        closeOrderActionButton.setEnabled(true);

        // onActivityCreated always hides the kds row and marks it passed, so this block is skipped
        // and kds stays passed.
        if (kdsLayout.getVisibility() == View.VISIBLE) {
            kdsPassImage.setVisibility(View.GONE);
            kdsFailImage.setVisibility(View.VISIBLE);
            kdsIgnoreButton.setEnabled(true);
            kdsActionButton.setEnabled(true);
        }

        // clock
        clockPassImage.setVisibility(View.GONE);
        clockFailImage.setVisibility(View.VISIBLE);
        clockIgnoreButton.setEnabled(true);
        clockActionButton.setEnabled(true);

        // order number
        orderNumberPassImage.setVisibility(View.GONE);
        orderNumberFailImage.setVisibility(View.VISIBLE);
        orderNumberIgnoreButton.setEnabled(true);
        orderNumberActionButton.setEnabled(true);

        // trial
        trialPassImage.setVisibility(View.GONE);
        trialFailImage.setVisibility(View.VISIBLE);
        trialActionButton.setEnabled(true);

        // report
        reportPassImage.setVisibility(View.GONE);
        reportFailImage.setVisibility(View.VISIBLE);
        reportActionButton.setEnabled(true);

        // cash close out
        cashPassImage.setVisibility(View.GONE);
        cashFailImage.setVisibility(View.VISIBLE);
        cashIgnoreButton.setEnabled(true);
        cashCloseOutButton.setEnabled(true);

        closeDayButton.setEnabled(false);

        onResume();
        // The report pass image was just hidden, so the check inside updateReportButton runs
        // again.
        updateReportButton();
    }

    /**
     * Once the report has passed, its button is left alone. Otherwise it is enabled only when kds,
     * clock, order number, close order and cash close-out all show pass, and the trial has passed
     * or its row is hidden. Invoice and delete play no part. For example, with all five passed and
     * the trial row visible but failed, the button is disabled.
     */
    private void updateReportButton() {
        if (reportPassImage.getVisibility() != View.VISIBLE) {
            if (kdsPassImage.getVisibility() == View.VISIBLE &&
                    clockPassImage.getVisibility() == View.VISIBLE &&
                    orderNumberPassImage.getVisibility() == View.VISIBLE &&
                    closeOrderPassImage.getVisibility() == View.VISIBLE &&
                    cashPassImage.getVisibility() == View.VISIBLE &&
                    (trialLayout.getVisibility() == View.VISIBLE &&
                            trialPassImage.getVisibility() == View.VISIBLE || trialLayout.getVisibility() != View.VISIBLE)) {
                reportActionButton.setEnabled(true);
            } else {
                reportActionButton.setEnabled(false);
            }
        }
    }

    public void markKdsPassed() {
        kdsPassImage.setVisibility(View.VISIBLE);
        kdsFailImage.setVisibility(View.GONE);
        kdsIgnoreButton.setEnabled(false);
        kdsActionButton.setEnabled(false);
        updateReportButton();
    }

    public void markClockPassed() {
        clockPassImage.setVisibility(View.VISIBLE);
        clockFailImage.setVisibility(View.GONE);
        clockIgnoreButton.setEnabled(false);
        clockActionButton.setEnabled(false);
        updateReportButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that is a BaseActivity must have EndOfDayPresenter as its presenter type. The
        // cast is unchecked, so a mismatch only fails when the presenter is used. Any other host
        // gets a new presenter with a null second argument.
        presenter = orderTableActivity instanceof com.dormevo.ixvovex.BaseActivity
                ? ((com.dormevo.ixvovex.BaseActivity<?, EndOfDayPresenter>) orderTableActivity).getPresenter()
                : new EndOfDayPresenter(orderTableActivity, null);

        // A non-empty trial status message hides the trial row and counts the trial as passed.
        if (!TextUtils.isEmpty(new ActiveTrialChecker(orderTableActivity).getStatusMessage())) {
            trialLayout.setVisibility(View.GONE);
            markTrialPassed();
        }

        // The kds row is always hidden and marked passed, so it never blocks the report.
        kdsLayout.setVisibility(View.GONE);
        markKdsPassed();

        // The trial, order number and close-out checks passed by hand (and the report shown) stay
        // passed when the dialog is made again (rotation); the others are reloaded on resume.
        boolean[] passed = savedInstanceState == null ? new boolean[4] : savedInstanceState.getBooleanArray("passed");
        // The index order (trial, order number, cash, report) must match the array written in
        // onSaveInstanceState. A fresh start gives four false values.
        if (passed[0]) {
            markTrialPassed();
        }
        if (passed[1]) {
            markOrderNumberPassed();
        }
        if (passed[2]) {
            markCashCloseOutPassed();
        }
        if (passed[3]) {
            markReportPassed();
        }

        // Needed because markReportPassed does not recompute the button; the other restores
        // already have.
        updateReportButton();

        // The invoice and delete rows are fully hidden; their handlers stay wired in onClick but
        // cannot be reached by tapping.
        invoiceIgnoreButton.setVisibility(View.GONE);
        invoiceActionButton.setVisibility(View.GONE);
        deleteIgnoreButton.setVisibility(View.GONE);
        deleteActionButton.setVisibility(View.GONE);
        invoicePassImage.setVisibility(View.GONE);
        invoiceFailImage.setVisibility(View.GONE);
        deletePassImage.setVisibility(View.GONE);
        deleteFailImage.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is a table screen (BaseActivity with the EndOfDayPresenter) or an order screen (presenter made in onActivityCreated).
        orderTableActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored buttons. Close-day and refresh have
        // their own listeners.
        if (view == kdsIgnoreButton) {
            markKdsPassed();
        } else if (view == kdsActionButton) {
            // The kds, clock, order-number, invoice and delete actions are delegated to the
            // presenter with this fragment, so it can call the public mark methods.
            presenter.actionKds(this);
        } else if (view == clockIgnoreButton) {
            markClockPassed();
        } else if (view == clockActionButton) {
            presenter.actionClock(this);
        } else if (view == cashIgnoreButton) {
            markCashCloseOutPassed();
        } else if (view == cashCloseOutButton) {
            // When the pay-in/out feature is enabled, the cash screen is opened and the check is
            // marked passed at once, without waiting for a result. Otherwise an upgrade prompt is
            // shown and the check stays failed.
            if (ActivityNavigator.isFeatureEnabled("com.dormevo.ixvovex.feature.payinout", orderTableActivity, null)) {
                Intent intent = new Intent(orderTableActivity, OpCashInOutActivity.class);
                orderTableActivity.startActivity(intent);
                markCashCloseOutPassed();
            } else {
                ActivityNavigator.showFeatureUpgrade(orderTableActivity, "com.dormevo.ixvovex.feature.payinout");
            }
        } else if (view == orderNumberIgnoreButton) {
            markOrderNumberPassed();
        } else if (view == orderNumberActionButton) {
            presenter.actionOrderNumber(this);
        } else if (view == closeOrderIgnoreButton) {
            markCloseOrderPassed();
        } else if (view == closeOrderActionButton) {
            // This only opens the unpaid-orders screen; the check stays failed until it is ignored
            // or markCloseOrderPassed is called.
            Intent intent = new Intent(orderTableActivity, OpOrderUnpaidActivity.class);
            orderTableActivity.startActivity(intent);
        } else if (view == invoiceIgnoreButton) {
            markInvoicePassed();
        } else if (view == invoiceActionButton) {
            presenter.actionInvoice(this);
        } else if (view == deleteIgnoreButton) {
            markDeleteOrderPassed();
        } else if (view == deleteActionButton) {
            presenter.actionDeleteOrder(this);
        } else if (view == trialActionButton) {
            markTrialPassed();
        } else if (view == reportActionButton) {
            if (ActivityNavigator.isFeatureEnabled("com.dormevo.ixvovex.feature.companyreport", orderTableActivity, null)) {
                // The report is marked passed, enabling close-day, before the presenter is asked
                // to show it.
                markReportPassed();
                presenter.showCompanyReport(0);
            } else {
                ActivityNavigator.showFeatureUpgrade(orderTableActivity, "com.dormevo.ixvovex.feature.companyreport");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_op_end_of_day, container);

        kdsIgnoreButton = rootView.findViewById(R.id.btnIgnoreKDS);
        kdsActionButton = rootView.findViewById(R.id.btnActionKDS);
        clockIgnoreButton = rootView.findViewById(R.id.btnIgnoreClock);
        clockActionButton = rootView.findViewById(R.id.btnActionClock);
        orderNumberIgnoreButton = rootView.findViewById(R.id.btnIgnoreOrderNumber);
        orderNumberActionButton = rootView.findViewById(R.id.btnActionOrderNumber);
        closeOrderIgnoreButton = rootView.findViewById(R.id.btnIgnoreCloseOrder);
        closeOrderActionButton = rootView.findViewById(R.id.btnActionCloseOrder);
        invoiceIgnoreButton = rootView.findViewById(R.id.btnIgnoreInvoiceNumber);
        invoiceActionButton = rootView.findViewById(R.id.btnActionInvoiceNumber);
        deleteIgnoreButton = rootView.findViewById(R.id.btnIgnoreDeleteOrder);
        deleteActionButton = rootView.findViewById(R.id.btnActionDeleteOrder);
        trialActionButton = rootView.findViewById(R.id.btnActionTrial);
        cashIgnoreButton = rootView.findViewById(R.id.btnIgnoreCashCloseOut);
        cashCloseOutButton = rootView.findViewById(R.id.btnActionCashCloseOut);
        reportActionButton = rootView.findViewById(R.id.btnActionReport);
        closeDayButton = rootView.findViewById(R.id.btnCloseDay);

        // set action listener
        kdsIgnoreButton.setOnClickListener(this);
        kdsActionButton.setOnClickListener(this);
        clockIgnoreButton.setOnClickListener(this);
        clockActionButton.setOnClickListener(this);
        orderNumberIgnoreButton.setOnClickListener(this);
        orderNumberActionButton.setOnClickListener(this);
        closeOrderIgnoreButton.setOnClickListener(this);
        closeOrderActionButton.setOnClickListener(this);
        invoiceIgnoreButton.setOnClickListener(this);
        invoiceActionButton.setOnClickListener(this);
        deleteIgnoreButton.setOnClickListener(this);
        deleteActionButton.setOnClickListener(this);
        trialActionButton.setOnClickListener(this);
        cashIgnoreButton.setOnClickListener(this);
        cashCloseOutButton.setOnClickListener(this);
        reportActionButton.setOnClickListener(this);


        refreshImage = rootView.findViewById(R.id.ivRefresh);
        kdsPassImage = rootView.findViewById(R.id.ivPassKDS);
        kdsFailImage = rootView.findViewById(R.id.ivFailKDS);
        clockPassImage = rootView.findViewById(R.id.ivPassClock);
        clockFailImage = rootView.findViewById(R.id.ivFailClock);
        orderNumberPassImage = rootView.findViewById(R.id.ivPassOrderNumber);
        orderNumberFailImage = rootView.findViewById(R.id.ivFailOrderNumber);
        closeOrderPassImage = rootView.findViewById(R.id.ivPassCloseOrder);
        closeOrderFailImage = rootView.findViewById(R.id.ivFailCloseOrder);
        invoicePassImage = rootView.findViewById(R.id.ivPassInvoiceNumber);
        invoiceFailImage = rootView.findViewById(R.id.ivFailInvoiceNumber);
        deletePassImage = rootView.findViewById(R.id.ivPassDeleteOrder);
        deleteFailImage = rootView.findViewById(R.id.ivFailDeleteOrder);
        trialPassImage = rootView.findViewById(R.id.ivPassTrial);
        trialFailImage = rootView.findViewById(R.id.ivFailTrial);
        reportPassImage = rootView.findViewById(R.id.ivPassReport);
        reportFailImage = rootView.findViewById(R.id.ivFailReport);
        cashPassImage = rootView.findViewById(R.id.ivPassCashCloseOut);
        cashFailImage = rootView.findViewById(R.id.ivFailCashCloseOut);
        trialLayout = rootView.findViewById(R.id.layoutTrial);
        kdsLayout = rootView.findViewById(R.id.layoutKDS);

        // Close-day always asks for confirmation first; only onConfirm reaches presenter.closeDay.
        closeDayButton.setOnClickListener(new CategoryClickListener(resources) {
            @Override
            protected void onClickAction() {
                ConfirmDialog confirmDialog = new ConfirmDialog(orderTableActivity);
                confirmDialog.setMessage(R.string.msgEndDayConfirm);
                confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {

                    @Override
                    public void onConfirm() {
                        presenter.closeDay(EndOfDayFragment.this);
                    }
                });
                confirmDialog.show();
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAll();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four flags are read back by index in onActivityCreated, so the order must not
        // change. This needs the views from onCreateView to exist.
        outState.putBooleanArray("passed", new boolean[] {trialPassImage.getVisibility() == View.VISIBLE,
                orderNumberPassImage.getVisibility() == View.VISIBLE, cashPassImage.getVisibility() == View.VISIBLE,
                reportPassImage.getVisibility() == View.VISIBLE});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from screens opened by the action buttons, and
        // also when resetAll calls it directly.
        presenter.loadKdsStatus(this);
        presenter.loadClockStatus(this);
        presenter.loadTrialStatus(this);
    }

    public void showEndDayMessage(OperationTime o) {
        // tell the user that the day was closed
        String message = orderTableActivity.getString(R.string.msgEndDay)
                + " " + DateFormatter.format(o.getCloseTime(), dateFormat, timeFormat)
                + ". " + orderTableActivity.getString(R.string.msgEndDayDetail);
        // The toast uses the host activity as context, so it stays on screen after the dialog is
        // dismissed below.
        Toast.makeText(orderTableActivity, message, Toast.LENGTH_LONG).show();
        dismiss();
        ActivityNavigator.restartApp(orderTableActivity);
    }

    public void markCloseOrderPassed() {
        closeOrderPassImage.setVisibility(View.VISIBLE);
        closeOrderFailImage.setVisibility(View.GONE);
        closeOrderIgnoreButton.setEnabled(false);
        closeOrderActionButton.setEnabled(false);
        updateReportButton();
    }

    public void markDeleteOrderPassed() {
        deletePassImage.setVisibility(View.VISIBLE);
        deleteFailImage.setVisibility(View.GONE);
        deleteIgnoreButton.setEnabled(false);
        deleteActionButton.setEnabled(false);
        updateReportButton();
    }

    /**
     * Invoice is not part of the report condition, but the recompute is still run for consistency
     * with the other mark methods.
     */
    public void markInvoicePassed() {
        invoicePassImage.setVisibility(View.VISIBLE);
        invoiceFailImage.setVisibility(View.GONE);
        invoiceIgnoreButton.setEnabled(false);
        invoiceActionButton.setEnabled(false);
        updateReportButton();
    }

    public void markOrderNumberPassed() {
        orderNumberPassImage.setVisibility(View.VISIBLE);
        orderNumberFailImage.setVisibility(View.GONE);
        orderNumberIgnoreButton.setEnabled(false);
        orderNumberActionButton.setEnabled(false);
        updateReportButton();
    }

}
