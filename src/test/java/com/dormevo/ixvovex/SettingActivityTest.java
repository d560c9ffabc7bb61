/*
 * Drives the settings screen in Robolectric and follows settings out to the screens that use them.
 * It checks the one-pane and two-pane layouts, which categories each role sees, and the outside
 * intents. Helpers set a user, open a category, enter values through the preference dialogs, and
 * recreate the activity to prove the values and the open page survive. The tests then start order,
 * payment, table or printing code and assert that the stored settings took effect there.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.dormevo.pos.bean.PaymentGateway;

import java.util.List;

import service.PaymentGatewayService;

import app.ui.OtherSettingsFragment;
import app.ui.SettingsCategoryFragment;
import app.ui.SimpleSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * setup() runs create, start and resume. The extra idle commits fragment transactions posted
     * during setup, so the first category fragment is in place on return. Per the staff test, role
     * 0 sees every category and role 1 loses the owner ones.
     */
    public static SettingActivity start(int role, Intent intent) {
        User user = new User();
        user.setAccount("admin");
        user.setRole(role);
        POSApp.getInstance().setCurrentUser(user);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Fragment shown(SettingActivity activity, int container) {
        // Fragment replacements made by a click are committed later, so the looper is idled before
        // the container is read. The result is null when the container is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void onePaneReplacesTheListAndBackReturnsToIt() {
        // MainActivity is set up with a bare User. The intent its settings button starts is then
        // handed to start, which sets a role-0 user.
        POSApp.getInstance().setCurrentUser(new User());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btnSetting).performClick();
        SettingActivity activity = start(0, shadowOf(menu).getNextStartedActivity());
        // Default qualifiers give one pane, so the category list and each page take turns in
        // settingList.
        assertFalse(activity.isTwoPane());
        assertTrue(shown(activity, R.id.settingList) instanceof SettingsCategoryFragment);

        activity.findViewById(R.id.btnCompany).performClick();
        Fragment company = shown(activity, R.id.settingList);
        assertTrue(company instanceof SimpleSettingsFragment);
        assertEquals("Company", activity.getTitle().toString());
        assertEquals("$", ((SimpleSettingsFragment) company).findPreference("prefCurrencySign").getSummary());

        // Back pops the page and restores both the category list and the "Settings" title.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(activity, R.id.settingList) instanceof SettingsCategoryFragment);
        assertEquals("Settings", activity.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void twoPaneOpensTheFirstCategoryBesideTheListAndMovesTheSelection() {
        SettingActivity activity = start(0, null);
        // These qualifiers are wide enough for two panes. The first category, POS detail, opens in
        // settingDetail at start and its button is marked selected.
        assertTrue(activity.isTwoPane());
        assertTrue(shown(activity, R.id.settingDetail) instanceof SimpleSettingsFragment);
        assertTrue(activity.findViewById(R.id.btnPOSDetail).isSelected());

        // Choosing another category replaces only the detail pane and moves the selection, while
        // the list stays in settingList.
        activity.findViewById(R.id.btnPreference).performClick();
        assertTrue(shown(activity, R.id.settingDetail) instanceof OtherSettingsFragment);
        assertTrue(activity.findViewById(R.id.btnPreference).isSelected());
        assertFalse(activity.findViewById(R.id.btnPOSDetail).isSelected());
        assertTrue(shown(activity, R.id.settingList) instanceof SettingsCategoryFragment);
    }

    @Test
    public void staffSeeNeitherOwnerNorPermissionCategories() {
        SettingActivity activity = start(1, null);
        for (int id : new int[] {R.id.btnPOSDetail, R.id.btnCompany, R.id.btnDineIn, R.id.btnAdvance,
                R.id.btnSupport, R.id.btnHelp, R.id.btnReservation, R.id.btnDevice, R.id.btnTakeout}) {
            // Every owner-only category button is GONE for role 1, while Preference stays visible.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPreference).getVisibility());
    }

    @Test
    public void supportWritesAnEmailAndHelpOpensTheHelpPage() {
        SettingActivity activity = start(0, null);
        activity.findViewById(R.id.btnSupport).performClick();
        // Support starts a chooser, and the mail intent is the EXTRA_INTENT wrapped inside it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        // Help starts an ACTION_VIEW intent for the help page directly, without a chooser.
        activity.findViewById(R.id.btnHelp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example/pos-restaurant/", help.getDataString());
    }

    @Test
    public void ownerOpensTakeoutAndThePageKeepsItsTitleWhenRecreated() {
        // This user has role 0 but no account, unlike the one set by start.
        User owner = new User();
        owner.setRole(0);
        POSApp.getInstance().setCurrentUser(owner);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btnTakeout).getVisibility());
        controller.get().findViewById(R.id.btnTakeout).performClick();
        assertTrue(((PreferenceFragmentCompat) shown(controller.get(), R.id.settingList)).findPreference("prefTakeOut") != null);
        // recreate destroys and rebuilds the activity, so the Takeout title and page must come
        // back from saved state.
        controller.recreate();
        assertEquals("Takeout", controller.get().getTitle().toString());
        assertTrue(((PreferenceFragmentCompat) shown(controller.get(), R.id.settingList)).findPreference("prefTakeOut") != null);
    }

    @Test
    public void posDetailsStoreTheStartNumbersAsWritten() {
        SettingActivity activity = start(0, null);
        activity.findViewById(R.id.btnPOSDetail).performClick();
        shown(activity, R.id.settingList);
        // Opening POS detail leaves the invoice start number in the default preferences as the
        // text "00001", leading zeros kept.
        assertEquals("00001", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefInvoiceNumInitial", null));
    }

    @Test
    public void licencedCategoriesOpenTheirScreensBehindTheirCheck() {
        SettingActivity activity = start(0, null);
        // The Delivery button is hidden here. The open methods are called directly to reach the
        // licensed pages that sit behind their checks.
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelivery).getVisibility());
        activity.openDelivery();
        assertTrue(((PreferenceFragmentCompat) shown(activity, R.id.settingList)).findPreference("prefDeliveryDefaultPickup") != null);
        activity.openBarTab();
        assertTrue(((PreferenceFragmentCompat) shown(activity, R.id.settingList)).findPreference("prefTabName") != null);
        activity.openMenu();
        PreferenceFragmentCompat menu = (PreferenceFragmentCompat) shown(activity, R.id.settingList);
        // The menu page's preferences start the item and discount manager activities.
        menu.findPreference("menuItem").performClick();
        assertEquals(MgrItemActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.findPreference("menuDiscount").performClick();
        assertEquals(DiscountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * As the owner on a wide screen: opens the category of the button, types each field's text (picks
     * the row a list's text gives) and confirms it, then recreates the settings, which keep the category open.
     */
    static PreferenceFragmentCompat setAndReopen(int button, String... keysAndTexts) {
        // The settings come from settingDetail, so callers must run with two-pane qualifiers such
        // as w1024dp-h768dp.
        POSApp.getInstance().setCurrentUser(new User());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(button).performClick();
        for (int i = 0; i < keysAndTexts.length; i += 2) {
            // The page is fetched again on every pass because idling may have rebuilt it.
            Preference preference = ((PreferenceFragmentCompat) shown(settings.get(), R.id.settingDetail)).findPreference(keysAndTexts[i]);
            preference.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // For a ListPreference the text is parsed as an item index, so "0" picks the first
            // entry. Other preferences get the text typed into their EditText dialog and
            // confirmed.
            if (preference instanceof ListPreference) {
                dialog.getListView().performItemClick(null, Integer.parseInt(keysAndTexts[i + 1]), 0);
            } else {
                ((android.widget.EditText) dialog.findViewById(android.R.id.edit)).setText(keysAndTexts[i + 1]);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        settings.recreate();
        // The button being selected after recreate shows that the chosen category was restored.
        assertTrue(settings.get().findViewById(button).isSelected());
        return (PreferenceFragmentCompat) shown(settings.get(), R.id.settingDetail);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void minimumChargeSetOnDineInShowsThePaymentButtonAndChargesIt() {
        PreferenceFragmentCompat dineIn = setAndReopen(R.id.btnDineIn, "prefMinimumCharge", "10", "prefMinimumChargeType", "0");
        assertEquals("10", dineIn.findPreference("prefMinimumCharge").getSummary().toString());
        // With 10 entered and list index 0 chosen, the summaries read "10" and "Per guest".
        assertEquals("Per guest", dineIn.findPreference("prefMinimumChargeType").getSummary().toString());

        // A payment screen for the stored order from the payment test. The minimum-charge menu
        // item is visible only because the charge was set.
        ActivityController<OpOrderPaymentActivity> payment = OpOrderPaymentActivityTest.controller(OpOrderPaymentActivityTest.storedOrder());
        assertEquals(View.VISIBLE, payment.get().findViewById(R.id.menu_minimum_charge).getVisibility());
        OpOrderPaymentActivityTest.press(payment.get(), R.id.menu_minimum_charge);
        // The order is recreated after pressing, so the charged total must outlast a rebuild.
        payment.recreate();
        assertEquals("$20.00", ScreenTestBase.text(payment.get().getWindow().getDecorView(), R.id.tvTotal));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void gridColumnsSetOnThePreferencesLayOutTheOrderScreen() {
        // "2" is an index if prefGridColumns is a ListPreference, and typed text otherwise. Either
        // way its summary reads "2".
        PreferenceFragmentCompat preferences = setAndReopen(R.id.btnPreference, "prefGridColumns", "2");
        assertEquals("2", preferences.findPreference("prefGridColumns").getSummary().toString());

        OpOrderTakeActivity order = OpOrderTakeActivityTest.start(new com.dormevo.pos.bean.Order(), false);
        RecyclerView categories = order.findViewById(R.id.gridview_category);
        // The order screen reads the stored column count into the category grid's span count.
        assertEquals(2, ((GridLayoutManager) categories.getLayoutManager()).getSpanCount());
    }

    /**
     * Clicks the terminal page row at position and fills its dialog. The name is as given, enable
     * is always checked, and default follows the flag. Then OK is pressed.
     */
    private static void saveGateway(SettingActivity activity, int position, String name, boolean isDefault) {
        ((PreferenceFragmentCompat) shown(activity, R.id.settingList)).getPreferenceScreen().getPreference(position).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbEnable)).setChecked(true);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbDefault)).setChecked(isDefault);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paymentTerminalsAreAddedWithOneDefault() {
        SettingActivity activity = start(0, null);
        activity.openTerminal();
        // With an empty name the dialog stays open and nothing is saved, so the test closes it by
        // hand.
        saveGateway(activity, 0, "", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        saveGateway(activity, 0, "Front", true);
        // Both terminals are saved as default, but only the later one, Bar, stays default. It is
        // also the page's second row.
        saveGateway(activity, 1, "Bar", true);
        List<PaymentGateway> gateways = new PaymentGatewayService(activity).getPaymentGateways();
        assertEquals(2, gateways.size());
        assertFalse(gateways.get(0).isDefaultGateway());
        assertTrue(gateways.get(1).isDefaultGateway() && gateways.get(1).isEnable());
        assertEquals("Bar", ((PreferenceFragmentCompat) shown(activity, R.id.settingList)).getPreferenceScreen()
                .getPreference(1).getTitle().toString());
    }

    /** The owner's settings with the page that open shows. */
    private static ActivityController<SettingActivity> owner(java.util.function.Consumer<SettingActivity> open) {
        start(0, null);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        open.accept(controller.get());
        return controller;
    }

    private static PreferenceFragmentCompat page(ActivityController<SettingActivity> controller) {
        return (PreferenceFragmentCompat) shown(controller.get(), R.id.settingList);
    }

    /** Types a value into the page's text preference and presses its dialog's OK. */
    private static void type(ActivityController<SettingActivity> controller, String key, String value) {
        // The first shown idles so the click's dialog appears. The second idles after OK so the
        // value and summary are applied before the next step.
        page(controller).findPreference(key).performClick();
        shown(controller.get(), R.id.settingList);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(controller.get(), R.id.settingList);
    }

    @Test
    public void taxesSetOnTheCompanyPageTaxAnOrder() {
        ActivityController<SettingActivity> company = owner(a -> a.findViewById(R.id.btnCompany).performClick());
        // Clicking the tax switch toggles it, which the tax rates below need to apply to the
        // order.
        page(company).findPreference("prefTaxEnable").performClick();
        type(company, "prefTax1Name", "GST");
        type(company, "prefTax1", "10");
        type(company, "prefTax2Name", "PST");
        type(company, "prefTax2", "8");
        company.recreate();
        assertEquals("PST", page(company).findPreference("prefTax2Name").getSummary());

        long drinks = ScreenTestBase.insert("category", "name", "Drinks");
        // Cola costs 2.5, has bar code 111, and points at the two taxes through tax1_id 1 and
        // tax2_id 2.
        ScreenTestBase.insert("item", "category_id", drinks, "name", "Cola", "price", 2.5, "bar_code1", "111",
                "tax1_id", 1, "tax2_id", 2);
        // Changes the qualifiers only for activities built after this call.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        OpOrderTakeActivity order = OpOrderTakeActivityTest.start(new com.dormevo.pos.bean.Order(), false);
        OpOrderTakeActivityTest.scan(order, "111");
        View root = order.getWindow().getDecorView();
        // The expected line follows from the rates typed above: 10% of 2.50 is 0.25 and 8% is
        // 0.20, so the total is 2.50 + 0.25 + 0.20 = 2.95.
        assertEquals("GST: $0.25 PST: $0.20 $2.95", ScreenTestBase.text(root, R.id.tvTax1Name) + " "
                + ScreenTestBase.text(root, R.id.tvTax1) + " " + ScreenTestBase.text(root, R.id.tvTax2Name) + " "
                + ScreenTestBase.text(root, R.id.tvTax2) + " " + ScreenTestBase.text(root, R.id.tvTotal));
    }

    @Test
    public void paymentPaneRatioSetsThePaymentPanes() {
        ActivityController<SettingActivity> preference = owner(SettingActivity::openPreference);
        page(preference).findPreference("prefDisplayPaymentWeight").performClick();
        shown(preference.get(), R.id.settingList);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.leftPicker)).setValue(1);
        ((android.widget.NumberPicker) dialog.findViewById(R.id.rightPicker)).setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(preference.get(), R.id.settingList);
        preference.recreate();
        assertEquals("1:3", page(preference).findPreference("prefDisplayPaymentWeight").getSummary());

        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        // Both the payment screen and the adjust screen must split their width by the stored
        // ratio.
        for (android.app.Activity payment : new android.app.Activity[] {
                OpOrderPaymentActivityTest.controller(OpOrderPaymentActivityTest.storedOrder()).get(),
                PaymentAdjustTest.start(OpOrderPaymentActivityTest.storedOrder()).get()}) {
            shadowOf(Looper.getMainLooper()).idle();
            int left = payment.findViewById(R.id.leftFragment).getWidth();
            // The right pane must be three times the left, within 3 px for rounding. A left width
            // over 200 shows that the panes were really laid out wide.
            assertEquals(left * 3, payment.findViewById(R.id.rightFragment).getWidth(), 3);
            assertTrue(left > 200);
        }
    }

    @Test
    public void kitchenFooterSwitchPrintsThePrintersFooterOnKitchenTickets() {
        // The footer is set on this object only, and that object is what both renders below draw.
        com.dormevo.pos.bean.POSPrinterSetting kitchen = new service.PrinterService(POSApp.getInstance()).getPrinter(21, 4);
        kitchen.setFooter("Kitchen closes 22:00");
        com.dormevo.pos.bean.Order order = OpOrderPaymentActivityTest.storedOrder();
        ActivityController<SettingActivity> advance = owner(SettingActivity::openAdvance);
        // The height is taken before the switch is toggled. The second render must be taller,
        // which means the footer was added to the kitchen ticket.
        int plain = service.PrinterService.render(POSApp.getInstance(), kitchen, order, order.getOrderItems()).getHeight();
        page(advance).findPreference("prefKitchenPrintFooter").performClick();
        advance.recreate();
        assertTrue(((androidx.preference.TwoStatePreference) page(advance).findPreference("prefKitchenPrintFooter")).isChecked());
        assertTrue(service.PrinterService.render(POSApp.getInstance(), kitchen, order, order.getOrderItems()).getHeight() > plain);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void advancedTitlesReadWholeOnAPhone() {
        // visible() attaches the window so the list has a real width, and native graphics give
        // real text measurement.
        ActivityController<SettingActivity> advance = owner(SettingActivity::openAdvance).visible();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page(advance).getListView();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand because a RecyclerView lays out only the rows
            // on screen. Width is fixed to the list's and height is unspecified, so titles wrap
            // freely.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            row.itemView.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
            row.itemView.layout(0, 0, list.getWidth(), row.itemView.getMeasuredHeight());
            android.text.Layout title = ((android.widget.TextView) row.itemView.findViewById(android.R.id.title)).getLayout();
            for (int line = 0; line < title.getLineCount(); line++) {
                // An ellipsis count of 0 on every line means the title wrapped rather than being
                // cut. The title text is the failure message.
                assertEquals(title.getText().toString(), 0, title.getEllipsisCount(line));
            }
        }
    }

    @Test
    public void barTabSwitchShowsOrHidesTheTablesTabButton() {
        ActivityController<SettingActivity> barTab = owner(SettingActivity::openBarTab);
        // The first click hides the Tab button and the second shows it again. A fresh table
        // activity after each recreate reads the stored switch.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            page(barTab).findPreference("prefBarTab").performClick();
            barTab.recreate();
            OpOrderTableActivity tables = Robolectric.buildActivity(OpOrderTableActivity.class).setup().get();
            assertEquals(visibility, tables.findViewById(R.id.menu_tab).getVisibility());
        }
    }
}
