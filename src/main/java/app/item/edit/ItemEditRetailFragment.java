/*
 * Lets a manager create or edit one retail item through a form. onCreate reads the localId
 * argument, and onCreateView finds the widgets and hides rows according to the settings.
 * onActivityCreated then loads colour defaults, tax names and locations, and either asks
 * itemService to load the item or calls bindItem(null) for a new one. bindItem sets the shared
 * item, colours and tax ticks, fills the widgets through populateForm and keeps a clone as the
 * baseline for isModified. Picker dialogs write straight into item, while save, duplicate and
 * isModified first copy the remaining widgets back through fillItemFromForm.
 */
package app.item.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.Item;
import com.dormevo.ixvovex.MgrItemRetailActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;
import com.google.android.material.chip.Chip;
import com.soundcloud.android.crop.Crop;

import app.settings.IdListSerializer;
import app.settings.OrderItemUtil;

import app.service.ItemService;

import util.MenuActionListener;
import helper.ImagePickHandler;
import helper.FeatureFlags;

import choice.ChoiceBaseDialog;
import dialog.ConfirmDialog;
import ui.AbstractMultiChoiceDialog;
import ui.MultiChoiceDialog;
import choice.SingleChoiceDialog2;

import util.QuantityStepper;
import util.NumberParser;
import app.util.BarCodeUtil;
import util.ColorParser;
import util.NumberFormatter;
import util.CameraUtil;

import common.DecimalInputFilter;
import files.FileUtils;
import common.ErrorLogger;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button, chip and picker field, and onClick tells them apart
 * by comparing the clicked view with the stored widget fields.
 */
public class ItemEditRetailFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Preview labels for the item's name and price. They are coloured with fontColor and refreshed
     * by PreviewTextWatcher and handleCropResult.
     */
    private TextView nameText;
    private TextView priceText;

    /**
     * Shows the current background colour in its text form, as set by populateForm,
     * pickBackgroundColor and resetColors.
     */
    private TextView backgroundText;

    /**
     * Shows the current font colour in its text form, as set by populateForm, pickFontColor and
     * resetColors.
     */
    private TextView fontText;

    /**
     * Read from the "localId" argument in onCreate. Zero, which is also the value when there are
     * no arguments, makes onActivityCreated start a new item instead of loading one.
     */
    private long localId;

    /**
     * Set by a cast in onAttach. It supplies the categories, printers, items, locations and item
     * service, and hosts every dialog.
     */
    private MgrItemRetailActivity hostActivity;

    /**
     * Category, tax, location and printer fields get click listeners that open pickers, and the
     * pickers write their choice into item directly.
     */
    private EditText categoryEdit;
    private EditText nameEdit;
    private EditText priceEdit;
    private EditText memberPrice1Edit;
    private EditText memberPrice2Edit;
    private EditText memberPrice3Edit;
    private EditText costEdit;
    private EditText qtyEdit;
    private EditText warnQtyEdit;
    private EditText wristbandPrinterEdit;
    private EditText barCode1Edit;
    private EditText barCode2Edit;
    private EditText barCode3Edit;
    private EditText taxEdit;
    private EditText locationEdit;
    /**
     * Each chip maps to one boolean flag on the item, read back in fillItemFromForm and set in
     * populateForm.
     */
    private Chip askPriceChip;
    private Chip askQuantityChip;
    private Chip hideInfoChip;
    private Chip displayImageChip;
    private Chip scaleChip;
    private Chip barcodeIncludePriceChip;
    private Chip stopSaleChip;
    private Chip discountableChip;

    /**
     * Stepper buttons. onClick passes each one to QuantityStepper with its matching field.
     * Quantity and price use plain subtract, while warn quantity, cost and the three member prices
     * use subtractNonNegative.
     */
    private ImageButton priceAddButton;
    private ImageButton priceOneAddButton;
    private ImageButton priceTwoAddButton;
    private ImageButton priceThreeAddButton;
    private ImageButton qtyAddButton;
    private ImageButton warnQtyAddButton;
    private ImageButton costAddButton;
    private ImageButton priceSubtractButton;
    private ImageButton priceOneSubtractButton;
    private ImageButton priceTwoSubtractButton;
    private ImageButton priceThreeSubtractButton;
    private ImageButton qtySubtractButton;
    private ImageButton warnQtySubtractButton;
    private ImageButton costSubtractButton;
    private Button backgroundButton;
    private Button fontColorButton;
    private Button previewButton;
    private Button colorDefaultButton;
    private Button saveButton;
    private Button deleteButton;
    private Button duplicateButton;
    /**
     * Shows the item image or a camera icon, and clicking it opens the image popup menu.
     */
    private ImageView itemImageView;
    /**
     * Found and hidden when the view is built.
     */
    private TableRow unitRow;
    /**
     * Holds the item's enabled flag, and its label switches between the enable and disable strings
     * as it changes.
     */
    private SwitchCompat enableSwitch;

    // default font or background color
    private String defaultBackground;
    /**
     * Read from colour resources in onActivityCreated. They are used for new items and by
     * resetColors.
     */
    private String defaultFontColor;

    // current font and background color for item
    private String background;
    /**
     * Colours in text form, parsed with ColorParser wherever a widget needs an int. They are set
     * by bindItem, the pickers and resetColors, and copied into the item only by fillItemFromForm.
     */
    private String fontColor;

    /**
     * One tick per tax slot, where index 0, 1 and 2 stand for tax 1, 2 and 3. It is rebuilt in
     * bindItem and updated in place by the tax dialog.
     */
    private boolean[] taxChecked;
    /**
     * Names of the taxes whose company name is not empty, in slot order, so it may hold fewer than
     * three entries.
     */
    private String[] taxNames;
    /** The tax slot (0 to 2) of each entry of taxNames. */
    private List<Integer> taxSlots;

    /**
     * Taken from the host activity in onActivityCreated and used for loading, adding, updating and
     * deleting items.
     */
    private ItemService itemService;

    /**
     * Parallel lists: entry i of printerNames is the printer whose id is entry i of printerIds,
     * and choosePrinters relies on both having the same length and order.
     */
    private List<String> printerNames;
    private List<Integer> printerIds;

    /**
     * Loaded only when the inventory module setting is 1, and otherwise left null. For that reason
     * every use of it sits behind the same setting check or behind the location field's click
     * listener, which is only registered in that case.
     */
    private List<Field> locations;

    /**
     * item is the working copy that pickers and fillItemFromForm change. originalItem is the clone
     * taken at the end of bindItem, and isModified compares against it.
     */
    private Item item;
    private Item originalItem;
    /**
     * Read only when the scale chip is checked, and otherwise the unit is stored as an empty
     * string.
     */
    private Spinner unitSpinner;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Consumes editor actions that come from an Enter key event, so the field's default action for
     * that key does not run. IME action buttons deliver a null event and fall through as
     * unhandled.
     */
    private static class EnterKeyListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // The platform passes a null event when the action comes from an IME action button
            // rather than a key.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    }

    /**
     * Attached to both nameEdit and priceEdit, and either one refreshes both preview labels.
     */
    private class PreviewTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Preview labels are only kept in step while the item has an image. handleCropResult
            // fills them once when an image is first set.
            if (item.getImage() != null) {
                nameText.setText(nameEdit.getText().toString());
                // Uses the same parse-then-format path as handleCropResult, so text that does not
                // parse shows whatever NumberParser.parseDouble yields for it.
                priceText.setText(priceFormatter.format(NumberParser.parseDouble(priceEdit.getText().toString())));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Asks for confirmation with the item's name in the message. Only onConfirm deletes, by the
     * item's id.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        String msg = String.format(hostActivity.getString(R.string.dlgTitleConfirmDelete),
                item.getName());
        dialog.setMessage(msg);
        ConfirmDialog.ConfirmCallback callback = new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                itemService.deleteItem(item.getId());
            }
        };
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * Saves the form as a new item. It validates, copies the widgets into item, then clears the id
     * so addItem stores a fresh record. The fragment's item keeps id 0 afterwards, so a later save
     * goes down the add branch.
     */
    private void duplicate() {
        if (!validateForm()) {
            return;
        }
        fillItemFromForm();
        item.setId(0);
        itemService.addItem(item);
    }

    /**
     * Linear search of locations by id. It returns an empty string when no location matches, and
     * needs locations to be loaded.
     */
    private String getFieldName(int id) {
        for (Field location : locations) {
            if (location.getId() == id) {
                return location.getName();
            }
        }
        return "";
    }

    /**
     * Turns a stored id list into a label. An empty list or "0" shows the no-print string, and
     * anything else is resolved against the host's printers by IdListSerializer.toNames.
     */
    private String formatPrinterNames(String printerIdList) {
        if (TextUtils.isEmpty(printerIdList) || printerIdList.equals("0")) {
            return hostActivity.getString(R.string.lbNoPrint);
        } else {
            return IdListSerializer.toNames(printerIdList, hostActivity.getPrinters());
        }
    }

    /**
     * update all components state when the scale chip is selected.
     */
    private void updateScaleState() {
        if (scaleChip.isChecked()) {
            barcodeIncludePriceChip.setEnabled(true);
            askPriceChip.setEnabled(false);
            askQuantityChip.setEnabled(false);
            memberPrice1Edit.setEnabled(false);
            memberPrice2Edit.setEnabled(false);
            memberPrice3Edit.setEnabled(false);
        } else {
            barcodeIncludePriceChip.setEnabled(false);
            askPriceChip.setEnabled(true);
            askQuantityChip.setEnabled(true);
            memberPrice1Edit.setEnabled(true);
            memberPrice2Edit.setEnabled(true);
            memberPrice3Edit.setEnabled(true);
        }
    }

    /**
     * Validate the form and save the item.
     */
    private void save() {
        if (!validateForm()) {
            return;
        }

        fillItemFromForm();

        // An id of 0 marks an item that has not been stored yet, which is the case for
        // bindItem(null) and after duplicate.
        if (item.getId() == 0) {
            item.setEnable(enableSwitch.isChecked());
            itemService.addItem(item);
        } else {
            item.setEnable(enableSwitch.isChecked());
            itemService.updateItem(item);
        }
    }

    /**
     * Builds the choice list in the same order as the host's category list, so the chosen index
     * points back into that list. It passes -1 as the initial choice.
     */
    private void chooseCategory() {
        final List<Category> categories = hostActivity.getCategories();
        String[] catArray = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            catArray[i] = categories.get(i).getName();
        }

        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(hostActivity, catArray, -1);
        dialog.setTitle(R.string.titleChooseCategory);
        ChoiceBaseDialog.OnChoiceSelectedListener<Integer> listener = new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer i) {
                // The index is valid for categories because catArray was filled from it
                // one-to-one.
                Category c = categories.get(i);
                item.setCategoryId(c.getId());
                categoryEdit.setText(c.getName());
            }
        };
        dialog.setOnChoiceSelectedListener(listener);
        dialog.show();
    }

    /**
     * Same pattern as chooseCategory over locations. It is reached only from the location field,
     * whose listener exists only when locations were loaded.
     */
    private void chooseLocation() {
        String[] locArray = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            locArray[i] = locations.get(i).getName();
        }

        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(hostActivity, locArray, -1);
        dialog.setTitle(R.string.inventoryLocationTitle);
        ChoiceBaseDialog.OnChoiceSelectedListener<Integer> listener = new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer i) {
                Field location = locations.get(i);
                // The location id is narrowed to int to match the item's location id setter.
                item.setLocationId((int) location.getId());
                locationEdit.setText(location.getName());
            }
        };
        dialog.setOnChoiceSelectedListener(listener);
        dialog.show();
    }

    /**
     * Opens a multi-choice list of printers with ticks derived from the item's current id list. On
     * OK it writes a comma-joined id list to the item and a comma-joined name label to the field.
     */
    private void choosePrinters() {
        final String[] printerArray = new String[printerNames.size()];
        for (int i = 0; i < printerNames.size(); i++) {
            printerArray[i] = printerNames.get(i);
        }
        MultiChoiceDialog dialog = new MultiChoiceDialog(hostActivity, printerArray,
                ImagePickHandler.toCheckedArray(item.getPrinterIds(), printerIds));
        dialog.setDialogTitle(R.string.titleChoosePrinter);
        AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]> callback = new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] checkState) {
                StringBuilder selectedPrinterNames = new StringBuilder();
                StringBuilder selectedPrinterIds = new StringBuilder();
                // Example: with names A, B and C and ids 4, 7 and 9, ticking A and C builds "A,C,"
                // and "4,9," before the trailing commas are cut off.
                for (int i = 0; i < printerArray.length; i++) {
                    if (checkState[i]) {
                        String printerId = String.valueOf(printerIds.get(i));
                        selectedPrinterNames.append(printerArray[i]);
                        selectedPrinterNames.append(",");
                        selectedPrinterIds.append(printerId);
                        selectedPrinterIds.append(",");
                    }
                }
                String ids = selectedPrinterIds.toString();

                String names = selectedPrinterNames.toString();
                // An empty names string means nothing was ticked. The ids then stay an empty
                // string, which formatPrinterNames also shows as no print.
                if (!TextUtils.isEmpty(names)) {
                    // lastIndexOf finds the trailing comma added after the final entry, so the
                    // last separator is removed from both lists.
                    names = names.substring(0, names.lastIndexOf(","));
                    ids = ids.substring(0, ids.lastIndexOf(","));
                } else {
                    names = hostActivity.getString(R.string.lbNoPrint);
                }

                item.setPrinterIds(ids);
                wristbandPrinterEdit.setText(names);
            }
        };
        dialog.setOnSelectedListener(callback);
        dialog.showDialog();
    }

    /**
     * open tax selection dialog.
     */
    private void chooseTax() {
        // The dialog lists the named taxes only, so each entry's tick is read from its slot.
        boolean[] shown = new boolean[taxNames.length];
        // Example: if only tax 2 has an empty name, taxNames is tax 1 and tax 3 and taxSlots is 0
        // and 2, so shown[1] is read from taxChecked[2].
        for (int i = 0; i < shown.length; i++) {
            shown[i] = taxChecked[taxSlots.get(i)];
        }
        MultiChoiceDialog dialog = new MultiChoiceDialog(hostActivity, taxNames, shown);
        dialog.setDialogTitle(R.string.titleChooseTax);
        AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]> callback = new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] picked) {
                // Each entry's tick goes back to its slot; a tax left out of the list keeps its own.
                boolean[] t = taxChecked;
                for (int i = 0; i < taxNames.length; i++) {
                    t[taxSlots.get(i)] = picked[i];
                }
                String taxName = "";
                // first check if tax1 checked.
                if (t[0]) {
                    item.setTax1Id(1);
                    taxName = company.getTax1Name();
                } else {
                    item.setTax1Id(0);
                }
                // second check if tax2 checked.
                if (t[1]) {
                    if (!TextUtils.isEmpty(taxName)) {
                        taxName = taxName + ", " + company.getTax2Name();
                    } else {
                        taxName = company.getTax2Name();
                    }

                    item.setTax2Id(2);
                } else {
                    item.setTax2Id(0);
                }
                // third check if tax3 checked.
                if (t[2]) {
                    if (!TextUtils.isEmpty(taxName)) {
                        taxName = taxName + ", " + company.getTax3Name();
                    } else {
                        taxName = company.getTax3Name();
                    }
                    item.setTax3Id(3);
                } else {
                    item.setTax3Id(0);
                }
                taxEdit.setText(taxName);
            }
        };
        dialog.setOnSelectedListener(callback);
        dialog.showDialog();
    }

    /**
     * Opens the colour picker at the current background. On OK it stores the text form and
     * repaints the background button, the preview and the label, and cancel changes nothing.
     */
    private void pickBackgroundColor() {
        AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int picked) {
                String newColor = ColorParser.toText(picked);
                // The picked int is turned into text and parsed back, so the widgets show the
                // colour that the stored text produces.
                int color = ColorParser.parse(newColor);
                // set new color
                background = newColor;
                backgroundButton.setBackgroundColor(color);
                previewButton.setBackgroundColor(color);
                backgroundText.setText(newColor);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        };

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(hostActivity, ColorParser.parse(background), listener);
        dialog.show();
    }

    /**
     * Restores both colours to the defaults and repaints every colour widget. The item itself only
     * receives them at the next fillItemFromForm.
     */
    private void resetColors() {
        background = defaultBackground;
        fontColor = defaultFontColor;
        backgroundButton.setBackgroundColor(ColorParser.parse(background));
        fontColorButton.setBackgroundColor(ColorParser.parse(defaultFontColor));
        previewButton.setBackgroundColor(ColorParser.parse(background));
        previewButton.setTextColor(ColorParser.parse(defaultFontColor));
        nameText.setTextColor(ColorParser.parse(defaultFontColor));
        priceText.setTextColor(ColorParser.parse(defaultFontColor));
        fontText.setText(defaultFontColor);
        backgroundText.setText(defaultBackground);
    }

    /**
     * Same flow as pickBackgroundColor for the font colour, which also recolours the preview's
     * text and both preview labels.
     */
    private void pickFontColor() {
        AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int picked) {
                String newColor = ColorParser.toText(picked);
                int color = ColorParser.parse(newColor);
                // set new color
                fontColor = newColor;
                fontColorButton.setBackgroundColor(color);
                previewButton.setTextColor(color);
                nameText.setTextColor(color);
                priceText.setTextColor(color);
                fontText.setText(newColor);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        };

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(hostActivity, ColorParser.parse(fontColor), listener);
        dialog.show();
    }

    /**
     * fill item details.
     */
    private void fillItemFromForm() {
        item.setAskPrice(askPriceChip.isChecked());
        item.setAskQuantity(askQuantityChip.isChecked());
        item.setHideInfo(hideInfoChip.isChecked());
        item.setDisplayPicture(displayImageChip.isChecked());
        item.setScale(scaleChip.isChecked());
        item.setPriceEmbed(barcodeIncludePriceChip.isChecked());
        // Only scale items keep a unit from the spinner, and every other item is stored with an
        // empty unit.
        if (scaleChip.isChecked()) {
            item.setUnit(unitSpinner.getSelectedItem().toString());
        } else {
            item.setUnit("");
        }
        item.setStopSale(stopSaleChip.isChecked());
        item.setDiscountable(discountableChip.isChecked());
        item.setBackground(background);
        item.setFontColor(fontColor);
        item.setName(nameEdit.getText().toString());
        // Numeric fields go through NumberParser.parseDouble. Only price, cost and quantity are
        // checked for emptiness in validateForm, so the member price and warn quantity fields can
        // reach it empty.
        item.setPrice(NumberParser.parseDouble(priceEdit.getText().toString()));
        item.setMemberPrice1(NumberParser.parseDouble(memberPrice1Edit.getText().toString()));
        item.setMemberPrice2(NumberParser.parseDouble(memberPrice2Edit.getText().toString()));
        item.setMemberPrice3(NumberParser.parseDouble(memberPrice3Edit.getText().toString()));
        item.setCost(NumberParser.parseDouble(costEdit.getText().toString()));
        item.setQty(NumberParser.parseDouble(qtyEdit.getText().toString()));
        item.setWarnQty(NumberParser.parseDouble(warnQtyEdit.getText().toString()));
        item.setBarCode1(barCode1Edit.getText().toString());
        item.setBarCode2(barCode2Edit.getText().toString());
        item.setBarCode3(barCode3Edit.getText().toString());
        item.setEnable(enableSwitch.isChecked());
    }

    /**
     * Fills every widget from item and from the background and fontColor fields. It needs
     * onCreateView to have found the widgets and bindItem to have set item and both colours.
     */
    private void populateForm() {
        nameEdit.setText(item.getName());

        // The category label comes from the host's current category rather than from the item's
        // category id.
        Category category = hostActivity.getCategory();
        categoryEdit.setText(category.getName());

        // Location text is only touched in inventory mode, because locations is null otherwise.
        if (posSettings.getInventoryManageModule() == 1) {
            locationEdit.setText(OrderItemUtil.getLocationName(item.getLocationId(), locations));
        }

        // Money fields use the decimalPlaces setting, while the two quantity fields below always
        // use 2 decimal places.
        priceEdit.setText(NumberFormatter.format(item.getPrice(), decimalPlaces));
        memberPrice1Edit.setText(NumberFormatter.format(item.getMemberPrice1(), decimalPlaces));
        memberPrice2Edit.setText(NumberFormatter.format(item.getMemberPrice2(), decimalPlaces));
        memberPrice3Edit.setText(NumberFormatter.format(item.getMemberPrice3(), decimalPlaces));

        askPriceChip.setChecked(item.isAskPrice());
        askQuantityChip.setChecked(item.isAskQuantity());
        hideInfoChip.setChecked(item.isHideInfo());
        displayImageChip.setChecked(item.isDisplayPicture());
        scaleChip.setChecked(item.isScale());
        // Setting a chip's state from code does not fire its click listener, so the enabled states
        // are updated here directly.
        updateScaleState();
        barcodeIncludePriceChip.setChecked(item.isPriceEmbed());
        stopSaleChip.setChecked(item.getStopSale());
        costEdit.setText(NumberFormatter.format(item.getCost(), decimalPlaces));
        qtyEdit.setText(NumberFormatter.format(item.getQty(), 2));
        warnQtyEdit.setText(NumberFormatter.format(item.getWarnQty(), 2));

        barCode1Edit.setText(item.getBarCode1());
        barCode2Edit.setText(item.getBarCode2());
        barCode3Edit.setText(item.getBarCode3());
        wristbandPrinterEdit.setText(formatPrinterNames(item.getPrinterIds()));

        // Setting the switch from code fires its change listener, which sets the matching enable
        // or disable label.
        enableSwitch.setChecked(item.isEnable());
        discountableChip.setChecked(item.isDiscountable());

        // Builds the tax label the same way as chooseTax, from the stored tax ids rather than from
        // taxChecked.
        String taxName = "";
        if (item.getTax1Id() == 1) {
            taxName = company.getTax1Name();
        }
        if (item.getTax2Id() == 2) {
            if (!TextUtils.isEmpty(taxName)) {
                taxName = taxName + ", " + company.getTax2Name();
            } else {
                taxName = company.getTax2Name();
            }
        }
        if (item.getTax3Id() == 3) {
            if (!TextUtils.isEmpty(taxName)) {
                taxName = taxName + ", " + company.getTax3Name();
            } else {
                taxName = company.getTax3Name();
            }
        }
        taxEdit.setText(taxName);
        if (posSettings.getInventoryManageModule() == 1) {
            locationEdit.setText(getFieldName(item.getLocationId()));
        }

        // With no image bytes the image view is left as it is.
        byte[] encodeByte = item.getImage();
        if (encodeByte != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            itemImageView.setImageBitmap(bitmap);
        }
        backgroundButton.setBackgroundColor(ColorParser.parse(background));
        fontColorButton.setBackgroundColor(ColorParser.parse(fontColor));
        previewButton.setBackgroundColor(ColorParser.parse(background));
        previewButton.setTextColor(ColorParser.parse(fontColor));
        nameText.setTextColor(ColorParser.parse(fontColor));
        priceText.setTextColor(ColorParser.parse(fontColor));
        backgroundText.setText(background);
        fontText.setText(fontColor);
    }

    /**
     * Popup with three actions: take a photo, pick an image through Crop, or remove the image. The
     * remove entry is dropped when the item has no image. The request codes 200 and 301 are what
     * the host activity receives in its callbacks.
     */
    private void showImageMenu() {
        PopupMenu popup = new PopupMenu(hostActivity, itemImageView);
        MenuActionListener listener = new MenuActionListener(resources) {
            @Override
            protected void onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menuAdd) {
                    if (CameraUtil.hasCamera()) {
                        // Without camera permission it asks for it and starts nothing, so the user
                        // has to choose the menu entry again once permission is granted.
                        if (ContextCompat.checkSelfPermission(hostActivity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            String[] perms = {Manifest.permission.CAMERA};
                            ActivityCompat.requestPermissions(hostActivity, perms, 200);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            hostActivity.startActivityForResult(intent, 301);
                        }
                    } else {
                        Toast.makeText(hostActivity, R.string.lbNoCamera, Toast.LENGTH_LONG).show();
                    }
                } else if (item.getItemId() == R.id.menuUpdate) {
                    Crop.pickImage(hostActivity);
                } else if (item.getItemId() == R.id.menuDelete) {
                    // The listener's parameter is also named item, so the qualified form is needed
                    // to reach the fragment's Item.
                    ItemEditRetailFragment.this.item.setImage(null);
                    itemImageView.setImageResource(R.drawable.ic_camera);
                }
            }
        };
        popup.setOnMenuItemClickListener(listener);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.popup_mgr_item_edit_image, menu);
        if (item.getImage() == null) {
            menu.removeItem(R.id.menuDelete);
        }
        popup.show();
    }

    /**
     * Crops into cropImage.jpg in the cache directory, with the aspect ratio and maximum size
     * taken from the item grid cell dimensions. Example: a cell 120 wide and 90 high gives a 4:3
     * crop of at most 120 by 90.
     */
    public void startCrop(Uri sourceUri) {
        Uri destinationUri = Uri
                .fromFile(new File(hostActivity.getCacheDir().getPath() + "//cropImage.jpg"));
        int height = (int) resources.getDimension(R.dimen.item_grid_column_height);
        int width = (int) resources.getDimension(R.dimen.item_grid_column_width);

        Crop.of(sourceUri, destinationUri).withAspect(width, height).withMaxSize(width, height).start(hostActivity);
    }

    /**
     * On RESULT_OK it reads the cropped file back from the path startCrop used and stores the
     * bytes on the item. On Crop.RESULT_ERROR it shows the crop error, and any other result code
     * is ignored.
     */
    public void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                byte[] encodeByte = FileUtils
                        .readBytes(hostActivity.getCacheDir().getPath() + "//cropImage.jpg");
                if (encodeByte != null) {
                    // Images over 65535 bytes are refused and the item keeps its old image. The
                    // size is shown in whole KB by integer division, so 70000 bytes shows as
                    // "70KB".
                    if (encodeByte.length > 65535) {
                        String str = String.format(hostActivity.getString(R.string.msgErrorImageSize),
                                encodeByte.length / 1000 + "KB");
                        Toast.makeText(hostActivity, str, Toast.LENGTH_LONG).show();
                    } else {
                        item.setImage(encodeByte);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                                encodeByte.length);
                        itemImageView.setImageBitmap(bitmap);

                        // Preview labels are filled here because PreviewTextWatcher only updates
                        // them while an image already exists.
                        nameText.setText(nameEdit.getText().toString());
                        priceText.setText(priceFormatter.format(NumberParser.parseDouble(priceEdit.getText().toString())));
                    }
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
                Toast.makeText(hostActivity, R.string.errorLoadImageFile, Toast.LENGTH_LONG).show();
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(hostActivity, Crop.getError(data).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true for a blank value. Otherwise it compares the normalized barcode with each
     * stored barcode of every other item, skipping items with the same id. On a clash it focuses
     * the field, shows an error and returns false. Only the comparison uses the normalized value,
     * and the field text is saved as typed.
     */
    private boolean checkBarCodeUnique(String barcode, EditText editText) {
        barcode = BarCodeUtil.normalize(barcode);
        if (TextUtils.isEmpty(barcode)) {
            return true;
        } else {
            List<Item> list = hostActivity.getItems();
            for (Item it : list) {
                // only check other item
                if (it.getId() != item.getId()) {
                    if (barcode.equals(it.getBarCode1()) || barcode.equals(it.getBarCode2())
                            || barcode.equals(it.getBarCode3())) {
                        editText.requestFocus();
                        editText.setError(hostActivity.getString(R.string.msgBarCode));
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Validate form before submit.
     */
    private boolean validateForm() {
        String name = nameEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String cost = costEdit.getText().toString();
        String qty = qtyEdit.getText().toString();
        String barcode1 = barCode1Edit.getText().toString();
        String barcode2 = barCode2Edit.getText().toString();
        String barcode3 = barCode3Edit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameEdit.requestFocus();
            nameEdit.setError(hostActivity.getString(R.string.errorEmpty));
            return false;
        }
        if (TextUtils.isEmpty(price)) {
            priceEdit.requestFocus();
            priceEdit.setError(hostActivity.getString(R.string.errorEmpty));
            return false;
        }
        if (TextUtils.isEmpty(cost)) {
            costEdit.requestFocus();
            costEdit.setError(hostActivity.getString(R.string.errorEmpty));
            return false;
        }

        if (TextUtils.isEmpty(qty)) {
            qtyEdit.requestFocus();
            qtyEdit.setError(hostActivity.getString(R.string.errorEmpty));
            return false;
        }
        // First each barcode is checked against other items. Then the item's own three barcodes
        // are compared in pairs by their raw text. Example: "123" in fields 1 and 3 marks field 3
        // as repeated.
        if (posSettings.isBarCodeEnable()) {
            if (!checkBarCodeUnique(barcode1, barCode1Edit)) {
                return false;
            } else if (!checkBarCodeUnique(barcode2, barCode2Edit)) {
                return false;
            } else if (!checkBarCodeUnique(barcode3, barCode3Edit)) {
                return false;
            } else if (!TextUtils.isEmpty(barcode1) && !TextUtils.isEmpty(barcode2)
                    && barcode1.equals(barcode2)) {
                barCode2Edit.setError(hostActivity.getString(R.string.errorRepeat));
                return false;
            } else if (!TextUtils.isEmpty(barcode1) && !TextUtils.isEmpty(barcode3)
                    && barcode1.equals(barcode3)) {
                barCode3Edit.setError(hostActivity.getString(R.string.errorRepeat));
                return false;
            } else if (!TextUtils.isEmpty(barcode2) && !TextUtils.isEmpty(barcode3)
                    && barcode2.equals(barcode3)) {
                barCode3Edit.setError(hostActivity.getString(R.string.errorRepeat));
                return false;
            }
        }
        return true;
    }

    /**
     * check the item form is modified.
     *
     * @return true if the item is modified
     */
    public boolean isModified() {
        fillItemFromForm();
        return !originalItem.equals(item);
    }

    /**
     * A null result starts a new item that is enabled, discountable, uses the default colours and
     * the host's current category, and takes the first location in inventory mode. A non-null
     * result is edited in place. Delete and duplicate are only offered for existing items.
     */
    public void bindItem(Item result) {
        // when item is null, load data denotes it's a new item
        if (result == null) {
            item = new Item();
            item.setEnable(true);
            item.setDiscountable(true);
            // default color when creating item.
            background = defaultBackground;
            fontColor = defaultFontColor;
            item.setBackground(background);
            item.setFontColor(fontColor);

            Category category = hostActivity.getCategory();
            item.setCategoryId(category.getId());
            // The size check keeps an empty location list from failing here, in which case the
            // location id stays at its default.
            if (posSettings.getInventoryManageModule() == 1 && locations.size() > 0) {
                item.setLocationId((int) locations.get(0).getId());
            }
            deleteButton.setVisibility(View.GONE);
            duplicateButton.setVisibility(View.GONE);
        } else {
            item = result;
            background = item.getBackground();
            fontColor = item.getFontColor();
            deleteButton.setVisibility(View.VISIBLE);
            duplicateButton.setVisibility(View.VISIBLE);
        }
        // Slot i is ticked exactly when tax i+1's id equals i+1, which matches how chooseTax
        // stores ticked taxes.
        taxChecked = new boolean[3];
        taxChecked[0] = item.getTax1Id() == 1;
        taxChecked[1] = item.getTax2Id() == 2;
        taxChecked[2] = item.getTax3Id() == 3;

        populateForm();
        // The clone is the baseline for isModified and is taken only after the form has been
        // filled.
        originalItem = item.clone();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity.setTitle(R.string.prefItemTitleRetail);
        // Colour resources are read as strings so the defaults have the same text form as the
        // colours stored on items.
        defaultBackground = resources.getString(R.color.white);
        defaultFontColor = resources.getString(R.color.black);
        printerNames = hostActivity.getPrinterNames();
        printerIds = hostActivity.getPrinterIds();

        List<String> taxList = new ArrayList<String>();
        taxSlots = new ArrayList<Integer>();
        // Taxes with an empty name are left out of the dialog list; taxSlots keeps the slot of
        // each one listed.
        if (!TextUtils.isEmpty(company.getTax1Name())) {
            taxList.add(company.getTax1Name());
            taxSlots.add(0);
        }
        if (!TextUtils.isEmpty(company.getTax2Name())) {
            taxList.add(company.getTax2Name());
            taxSlots.add(1);
        }
        if (!TextUtils.isEmpty(company.getTax3Name())) {
            taxList.add(company.getTax3Name());
            taxSlots.add(2);
        }
        taxNames = new String[taxList.size()];
        taxNames = taxList.toArray(taxNames);

        // In inventory mode the locations must be loaded before bindItem, which may read the first
        // one.
        if (posSettings.getInventoryManageModule() == 1) {
            locations = hostActivity.getLocations();
        }

        itemService = hostActivity.getItemService();
        // For a non-zero id the item is requested from the service, and bindItem is not called
        // here.
        if (localId != 0) {
            // open an existing item
            itemService.loadItem(localId);
        } else {
            bindItem(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast comes before the super call so that hostActivity is set as early as possible. A
        // host of any other activity type fails with a ClassCastException.
        this.hostActivity = (MgrItemRetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (v == backgroundButton) {
            pickBackgroundColor();
        } else if (v == fontColorButton) {
            pickFontColor();
        } else if (v == colorDefaultButton) {
            resetColors();
        } else if (v == saveButton) {
            save();
        } else if (v == deleteButton) {
            confirmDelete();
        } else if (v == duplicateButton) {
            duplicate();
        } else if (v == qtyAddButton) {
            QuantityStepper.add(qtyEdit, decimalPlaces);
        } else if (v == qtySubtractButton) {
            QuantityStepper.subtract(qtyEdit, decimalPlaces);
        } else if (v == warnQtyAddButton) {
            QuantityStepper.add(warnQtyEdit, decimalPlaces);
        } else if (v == warnQtySubtractButton) {
            QuantityStepper.subtractNonNegative(warnQtyEdit, decimalPlaces);
        } else if (v == priceAddButton) {
            QuantityStepper.add(priceEdit, decimalPlaces);
        } else if (v == priceSubtractButton) {
            QuantityStepper.subtract(priceEdit, decimalPlaces);
        } else if (v == costAddButton) {
            QuantityStepper.add(costEdit, decimalPlaces);
        } else if (v == costSubtractButton) {
            QuantityStepper.subtractNonNegative(costEdit, decimalPlaces);
        } else if (v == taxEdit) {
            chooseTax();
        } else if (v == locationEdit) {
            chooseLocation();
        } else if (v == categoryEdit) {
            chooseCategory();
        } else if (v == itemImageView) {
            showImageMenu();
        } else if (v == priceOneAddButton) {
            QuantityStepper.add(memberPrice1Edit, decimalPlaces);
        } else if (v == priceOneSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice1Edit, decimalPlaces);
        } else if (v == priceTwoAddButton) {
            QuantityStepper.add(memberPrice2Edit, decimalPlaces);
        } else if (v == priceTwoSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice2Edit, decimalPlaces);
        } else if (v == priceThreeAddButton) {
            QuantityStepper.add(memberPrice3Edit, decimalPlaces);
        } else if (v == priceThreeSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice3Edit, decimalPlaces);
        } else if (v == wristbandPrinterEdit) {
            choosePrinters();
        } else if (v == scaleChip) {
            updateScaleState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // a non-zero localId means an existing item is edited
        Bundle bundle = getArguments();
        if (bundle != null) {
            localId = bundle.getLong("localId");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In single-pane layout the list-level menu actions are hidden while the edit form is
        // shown.
        if (!hostActivity.isTwoPane()) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_tax).setVisible(false);
            menu.findItem(R.id.menu_delete_all).setVisible(false);
            menu.findItem(R.id.menu_export).setVisible(false);
            menu.findItem(R.id.menu_import).setVisible(false);
            menu.findItem(R.id.menu_wristband_printer).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mgr_item_edit_retail, container, false);

        backgroundText = (TextView) view.findViewById(R.id.tvBackground);
        fontText = (TextView) view.findViewById(R.id.tvFont);

        nameText = (TextView) view.findViewById(R.id.tvName);
        priceText = (TextView) view.findViewById(R.id.tvPrice);

        priceAddButton = (ImageButton) view.findViewById(R.id.addNumber);
        priceAddButton.setOnClickListener(this);

        priceSubtractButton = (ImageButton) view.findViewById(R.id.subtractNumber);
        priceSubtractButton.setOnClickListener(this);

        memberPrice1Edit = (EditText) view.findViewById(R.id.etMemberPrice1);
        memberPrice2Edit = (EditText) view.findViewById(R.id.etMemberPrice2);
        memberPrice3Edit = (EditText) view.findViewById(R.id.etMemberPrice3);

        priceOneAddButton = (ImageButton) view.findViewById(R.id.priceOneAddNumber);
        priceOneAddButton.setOnClickListener(this);

        priceTwoAddButton = (ImageButton) view.findViewById(R.id.priceTwoAddNumber);
        priceTwoAddButton.setOnClickListener(this);

        priceThreeAddButton = (ImageButton) view.findViewById(R.id.priceThreeAddNumber);
        priceThreeAddButton.setOnClickListener(this);

        priceOneSubtractButton = (ImageButton) view.findViewById(R.id.priceOneSubtractNumber);
        priceOneSubtractButton.setOnClickListener(this);

        priceTwoSubtractButton = (ImageButton) view.findViewById(R.id.priceTwoSubtractNumber);
        priceTwoSubtractButton.setOnClickListener(this);

        priceThreeSubtractButton = (ImageButton) view.findViewById(R.id.priceThreeSubtractNumber);
        priceThreeSubtractButton.setOnClickListener(this);

        qtyAddButton = (ImageButton) view.findViewById(R.id.qtyAddNumber);
        qtyAddButton.setOnClickListener(this);

        qtySubtractButton = (ImageButton) view.findViewById(R.id.qtySubtractNumber);
        qtySubtractButton.setOnClickListener(this);

        warnQtyAddButton = (ImageButton) view.findViewById(R.id.warnQtyAddNumber);
        warnQtyAddButton.setOnClickListener(this);

        warnQtySubtractButton = (ImageButton) view.findViewById(R.id.warnQtySubtractNumber);
        warnQtySubtractButton.setOnClickListener(this);

        costAddButton = (ImageButton) view.findViewById(R.id.costAddNumber);
        costAddButton.setOnClickListener(this);

        costSubtractButton = (ImageButton) view.findViewById(R.id.costSubtractNumber);
        costSubtractButton.setOnClickListener(this);

        backgroundButton = (Button) view.findViewById(R.id.btnBackground);
        backgroundButton.setOnClickListener(this);

        fontColorButton = (Button) view.findViewById(R.id.btnFontColor);
        fontColorButton.setOnClickListener(this);

        previewButton = (Button) view.findViewById(R.id.btnPreview);

        colorDefaultButton = (Button) view.findViewById(R.id.btnColorDefault);
        colorDefaultButton.setOnClickListener(this);

        saveButton = (Button) view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        deleteButton = (Button) view.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);

        duplicateButton = (Button) view.findViewById(R.id.btnDuplicate);
        duplicateButton.setOnClickListener(this);

        nameEdit = (EditText) view.findViewById(R.id.etItemName);

        categoryEdit = (EditText) view.findViewById(R.id.etItemCategory);
        categoryEdit.setOnClickListener(this);
        priceEdit = (EditText) view.findViewById(R.id.etPrice);
        costEdit = (EditText) view.findViewById(R.id.etCost);
        qtyEdit = (EditText) view.findViewById(R.id.etQty);
        warnQtyEdit = (EditText) view.findViewById(R.id.etWarnQty);
        wristbandPrinterEdit = (EditText) view.findViewById(R.id.etWristbandPrinter);
        wristbandPrinterEdit.setOnClickListener(this);
        // The printer row is always hidden, so choosePrinters can only run if the row is shown
        // again.
        view.findViewById(R.id.trWristbandPrinter).setVisibility(View.GONE);
        barCode1Edit = (EditText) view.findViewById(R.id.etBarCode1);
        barCode2Edit = (EditText) view.findViewById(R.id.etBarCode2);
        barCode3Edit = (EditText) view.findViewById(R.id.etBarCode3);
        // Each barcode field gets its own EnterKeyListener instance.
        barCode1Edit.setOnEditorActionListener(new EnterKeyListener());
        barCode2Edit.setOnEditorActionListener(new EnterKeyListener());
        barCode3Edit.setOnEditorActionListener(new EnterKeyListener());

        taxEdit = (EditText) view.findViewById(R.id.etTax);
        taxEdit.setOnClickListener(this);

        askPriceChip = (Chip) view.findViewById(R.id.chipAskPrice);
        askQuantityChip = (Chip) view.findViewById(R.id.chipAskQuantity);
        hideInfoChip = (Chip) view.findViewById(R.id.chipHideInfo);
        displayImageChip = (Chip) view.findViewById(R.id.chipDisplayItemImage);
        scaleChip = (Chip) view.findViewById(R.id.chipScale);
        scaleChip.setOnClickListener(this);
        barcodeIncludePriceChip = (Chip) view.findViewById(R.id.chipBarcodeIncludePrice);
        barcodeIncludePriceChip.setOnClickListener(this);
        unitSpinner = (Spinner) view.findViewById(R.id.spUnit);

        barcodeIncludePriceChip.setVisibility(View.GONE);

        stopSaleChip = (Chip) view.findViewById(R.id.chipStopSale);
        stopSaleChip.setOnClickListener(this);
        discountableChip = (Chip) view.findViewById(R.id.chipDiscountable);
        discountableChip.setOnClickListener(this);
        itemImageView = (ImageView) view.findViewById(R.id.ivItemImage);
        itemImageView.setOnClickListener(this);
        // Each field gets its own watcher, and both refresh the name and price preview together.
        nameEdit.addTextChangedListener(new PreviewTextWatcher());
        priceEdit.addTextChangedListener(new PreviewTextWatcher());
        enableSwitch = (SwitchCompat) view.findViewById(R.id.cbEnable);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableSwitch.setText(R.string.enable);
                } else {
                    enableSwitch.setText(R.string.disable);
                }
            }
        });
        TableRow barCodeRow1 = (TableRow) view.findViewById(R.id.tr_barcode);
        TableRow barCodeRow2 = (TableRow) view.findViewById(R.id.tr_barcode2);
        TableRow barCodeRow3 = (TableRow) view.findViewById(R.id.tr_barcode3);
        // The rows are hidden under the same setting that makes validateForm skip the barcode
        // checks.
        if (!posSettings.isBarCodeEnable()) {
            barCodeRow1.setVisibility(View.GONE);
            barCodeRow2.setVisibility(View.GONE);
            barCodeRow3.setVisibility(View.GONE);
        }
        if (!company.isTaxEnable()) {
            view.findViewById(R.id.rowTax).setVisibility(View.GONE);
        }

        TableRow warnQtyRow = (TableRow) view.findViewById(R.id.trWarnQty);

        TableRow invMsgRow = (TableRow) view.findViewById(R.id.trInventoryManageMsg);

        TableRow locationRow = (TableRow) view.findViewById(R.id.rowLocation);

        unitRow = (TableRow) view.findViewById(R.id.trUnit);
        unitRow.setVisibility(View.GONE);

        locationEdit = (EditText) view.findViewById(R.id.etLocation);
        // In inventory mode cost and quantity are read-only and their steppers are hidden. The
        // location and message rows are shown, then hidden again unless
        // FeatureFlags.isDisabled(1022) returns true.
        if (posSettings.getInventoryManageModule() == 1) {
            invMsgRow.setVisibility(View.VISIBLE);
            locationRow.setVisibility(View.VISIBLE);
            locationEdit.setOnClickListener(this);
            costEdit.setEnabled(false);
            qtyEdit.setEnabled(false);
            costAddButton.setVisibility(View.GONE);
            costSubtractButton.setVisibility(View.GONE);
            qtyAddButton.setVisibility(View.GONE);
            qtySubtractButton.setVisibility(View.GONE);
            if (!FeatureFlags.isDisabled(1022)) {
                locationRow.setVisibility(View.GONE);
                invMsgRow.setVisibility(View.GONE);
            }
        } else {
            // Outside inventory mode, simple inventory also hides the stop-sale chip and the warn
            // quantity row.
            if (posSettings.isSimpleInventory()) {
                stopSaleChip.setVisibility(View.GONE);
                warnQtyRow.setVisibility(View.GONE);
            }
            locationRow.setVisibility(View.GONE);
            invMsgRow.setVisibility(View.GONE);
        }

        // When app.isRestricted(11201) is true, the member price layouts and the gift chip are
        // hidden.
        if (app.isRestricted(11201)) {
            view.findViewById(R.id.layMemberPrice1).setVisibility(View.GONE);
            view.findViewById(R.id.layMemberPrice2).setVisibility(View.GONE);
            view.findViewById(R.id.layMemberPrice3).setVisibility(View.GONE);
            view.findViewById(R.id.chipGift).setVisibility(View.GONE);
        }

        view.findViewById(R.id.chipGift).setVisibility(View.GONE);

        // Money fields are capped at 13 characters and limited by DecimalInputFilter to the
        // decimalPlaces setting. The quantity fields get no filters here.
        priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice3Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        costEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        return view;
    }
}
