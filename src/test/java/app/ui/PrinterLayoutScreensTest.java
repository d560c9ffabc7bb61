/*
 * Opens SettingPrinterActivity for different printer types and slots, edits the layout fragment's
 * fields, presses Save or Preview, and reads back what was stored. start() passes the type and id
 * as extras and returns the fragment's view, so fields are found there. The preview image and
 * language dialog live outside it. stored() reads the printer table directly, so a slot that was
 * never saved shows as null. Each test logs in first, and the assertions depend on the defaults of
 * an unsaved slot.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import service.PrinterService;

/** The layout screens of the printer settings: receipt fields, kitchen ticket, label, basic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterLayoutScreensTest {

    /**
     * Each test makes an admin account the current user before any screen is opened.
     */
    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
    }

    /**
     * The extras carry the printer type and slot id. setup() runs the activity through to resume,
     * so the fragment in layoutFragment has its view and requireView does not throw.
     */
    private static View start(int printType, int id) {
        Intent intent = new Intent().putExtra("printerType", printType).putExtra("printerId", id);
        SettingPrinterActivity activity = Robolectric.buildActivity(SettingPrinterActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutFragment).requireView();
    }

    private static EditText field(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
        return field;
    }

    /** The printer saved in a slot, or null when none is. */
    private static POSPrinterSetting stored(int id) {
        // The row's existence is checked first, so an id that was never saved yields null without
        // calling getPrinter. The 0 argument is passed as it stands.
        try (Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT id FROM printer WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? new PrinterService(POSApp.getInstance()).getPrinter(id, 0) : null;
        }
    }

    @Test
    public void receiptLayoutSavesFontCopiesMarginsTextsAndFields() {
        View view = start(1, 1);
        ChipGroup chips = view.findViewById(R.id.chipGroupShowField);
        // The screen for type 1 has 15 field chips, and the one at index 1 is the table name.
        assertEquals(15, chips.getChildCount());
        assertEquals("Table", ((Chip) chips.getChildAt(1)).getText().toString());
        ((Chip) chips.getChildAt(1)).setChecked(false);
        field(view, R.id.printFontSize, "30");
        field(view, R.id.printerNum, "2");
        field(view, R.id.etMarginLeft, "5");
        field(view, R.id.printHeader, "Welcome");
        field(view, R.id.printFooter, "Thanks");
        // Nothing is stored until Save is pressed, and the values are read from the fields at that
        // moment.
        view.findViewById(R.id.btnSave).performClick();

        POSPrinterSetting saved = stored(1);
        assertEquals(30, saved.getFontSize());
        assertEquals(2, saved.getPrintNum());
        assertEquals(5, saved.getMarginLeft());
        assertEquals("Welcome", saved.getHeader());
        assertEquals("Thanks", saved.getFooter());
        assertFalse(saved.isDisplayTableName());
        assertTrue(saved.isDisplayGuestNumber());
    }

    @Test
    public void rangeChecksRefuseBadValues() {
        View view = start(1, 1);
        EditText font = field(view, R.id.printFontSize, "17");
        view.findViewById(R.id.btnSave).performClick();
        // A font size of 17 is refused, with an error shown on the field.
        assertNotNull(font.getError());
        font.setText("58");
        // Both 7 copies and 0 copies are refused with an error on the copies field.
        EditText copies = field(view, R.id.printerNum, "7");
        view.findViewById(R.id.btnSave).performClick();
        assertNotNull(copies.getError());
        copies.setText("0");
        view.findViewById(R.id.btnSave).performClick();
        assertNotNull(copies.getError());
        copies.setText("6");
        EditText margin = field(view, R.id.etMarginRight, "21");
        view.findViewById(R.id.btnSave).performClick();
        // A right margin of 21 is refused with the message giving 20 as the maximum.
        assertEquals("The value must not be larger than 20", margin.getError().toString());
        // Every save attempt was refused, so slot 1 never gained a row.
        assertNull(stored(1));

        // The screen for type 9 does not cap the margin: 300 is saved with no error. Its language
        // row is also hidden.
        View wristband = start(9, 201);
        EditText wide = field(wristband, R.id.etMarginLeft, "300");
        wristband.findViewById(R.id.btnSave).performClick();
        assertNull(wide.getError());
        assertEquals(300, stored(201).getMarginLeft());
        assertEquals(View.GONE, wristband.findViewById(R.id.printerLangLayout).getVisibility());
    }

    @Test
    public void kitchenLayoutSavesItsFieldsAndSeparatePrinting() {
        View view = start(4, 21);
        ChipGroup chips = view.findViewById(R.id.chipGroupShowField);
        // The screen for type 4 offers 9 chips and hides the header. Here chip index 1 maps to the
        // guest number, not to the table name as on the type 1 screen.
        assertEquals(9, chips.getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.printHeaderLayout).getVisibility());
        ((Chip) chips.getChildAt(1)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.cb_separate_item)).setChecked(true);
        // The separate-item check box sits outside the chip group and is saved along with the
        // chips.
        view.findViewById(R.id.btnSave).performClick();
        POSPrinterSetting saved = stored(21);
        assertFalse(saved.isDisplayGuestNumber());
        assertTrue(saved.isPrintSeparate());
        assertTrue(saved.isDisplayTableName());
    }

    @Test
    public void labelLayoutHidesReceiptSections() {
        View view = start(2, 2);
        // The screen for type 2 hides the copies row and the field chips but still saves its font
        // size.
        assertEquals(View.GONE, view.findViewById(R.id.ll_print_num).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.chipGroupShowField).getVisibility());
        field(view, R.id.printFontSize, "20");
        view.findViewById(R.id.btnSave).performClick();
        assertEquals(20, stored(2).getFontSize());
    }

    @Test
    public void previewShowsThePrintoutAndFollowsEdits() {
        View view = start(1, 1);
        SettingPrinterActivity activity = (SettingPrinterActivity) view.getContext();
        ImageView preview = activity.findViewById(R.id.ivPreview);
        // The preview image belongs to the activity, not the fragment, and stays hidden until
        // Preview is pressed.
        assertEquals(View.GONE, preview.getVisibility());
        view.findViewById(R.id.btnPreview).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        int height = preview.getDrawable().getIntrinsicHeight();
        field(view, R.id.printFontSize, "40");
        view.findViewById(R.id.btnPreview).performClick();
        // Preview reads the unsaved fields: a font size of 40 makes a taller image than the
        // default.
        assertTrue(preview.getDrawable().getIntrinsicHeight() > height);
    }

    @Test
    public void printerLanguageIsChosenFromTheList() {
        View view = start(1, 1);
        EditText language = view.findViewById(R.id.etLanguage);
        // A fresh slot shows this language by default.
        assertEquals("English (PC437)", language.getText().toString());
        language.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry in the list, at position 2.
        dialog.getListView().performItemClick(null, 2, 2);
        // Idling runs the click's posted work, which fills the field with the chosen name.
        ShadowLooper.idleMainLooper();
        assertEquals("Portuguese (PC860)", language.getText().toString());
        view.findViewById(R.id.btnSave).performClick();
        // The field shows the language name, but the printer stores the code "3" for this choice.
        assertEquals("3", stored(1).getLang());
    }
}
