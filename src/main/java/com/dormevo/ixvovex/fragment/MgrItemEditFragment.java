/*
 * Edits one sale item in a manager screen. loadItem copies an Item into the form, or builds a new
 * one with defaults. The pickers and dialogs write choices such as category, course, printers,
 * kitchen displays, taxes, modifiers and notes straight into the shared item field. collectItem
 * then copies the remaining widget values back before saveItem, duplicateItem or isItemChanged use
 * the item. The host activity supplies the lookup lists and maps and the presenter that adds,
 * updates, deletes and loads items. onActivityCreated must run before loadItem, because it sets
 * the default colors, printer lists, tax names, locations and presenter that loadItem and the
 * dialogs read.
 */
package com.dormevo.ixvovex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Course;
import com.dormevo.pos.bean.Department;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.KitchenDisplay;
import com.dormevo.pos.bean.KitchenNote;
import com.dormevo.pos.bean.ModifierGroup;
import com.dormevo.ixvovex.MgrItemActivity;
import com.dormevo.ixvovex.server.R;
import com.google.android.material.chip.Chip;
import com.soundcloud.android.crop.Crop;

import common.DecimalInputFilter;
import files.FileUtils;
import app.ixvovex.dialog.KitchenNoteDialog;
import app.ixvovex.dialog.ModifierGroupDialog;
import helper.FeatureFlags;
import helper.ImagePickHandler;
import util.MenuActionListener;
import common.ErrorLogger;
import presenter.ItemPresenter;
import app.settings.CourseOrderComparator;
import app.settings.IdListSerializer;
import app.settings.OrderItemUtil;
import choice.ChoiceBaseDialog;
import ui.AbstractListDialog;
import ui.AbstractMultiChoiceDialog;
import dialog.ConfirmDialog;
import ui.MultiChoiceDialog;
import choice.SingleChoiceDialog2;
import util.CameraUtil;
import util.ColorParser;
import util.NumberFormatter;
import util.NumberParser;
import util.QuantityStepper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable widget registers this fragment as its click listener in onCreateView, so all
 * clicks arrive at onClick. There each view is matched by identity against the fields below and
 * sent to the right picker, stepper or action.
 */
public class MgrItemEditFragment extends BaseFragment implements View.OnFocusChangeListener {

    /**
     * Host activity, cast in onAttach; the lookup lists, maps, presenter and title all come from
     * it, so it must be set before any dialog or loadItem runs.
     */
    private MgrItemActivity activity;
    private EditText itemNameEdit;
    private EditText kitchenNameEdit;
    private EditText priceEdit;
    private EditText memberPrice1Edit;
    private EditText memberPrice2Edit;
    private EditText memberPrice3Edit;
    private EditText takeOutPriceEdit;
    private EditText deliveryPriceEdit;
    private EditText qtyEdit;
    private EditText warnQtyEdit;
    private EditText costEdit;
    private EditText printerEdit;
    private EditText kitchenDisplayEdit;
    private EditText categoryEdit;
    private EditText taxEdit;
    private EditText takeoutTaxEdit;
    private EditText itemNumEdit;
    private EditText descriptionEdit;
    private EditText kitchenNoteEdit;
    private EditText modifierEdit;
    private EditText locationEdit;
    private Chip askPriceChip;
    private Chip askQuantityChip;
    private Chip scaleChip;
    private Chip stopSaleChip;
    private Chip displayItemImageChip;
    private Chip displayItemNumChip;
    private Chip hideInfoChip;
    private Chip customerAppChip;
    private Chip kitchenNoteMustChip;
    private Chip modifierPopupChip;
    private Chip discountableChip;
    private SwitchCompat enableSwitch;
    private CheckBox localPrinterCheck;
    private Button backgroundButton;
    private Button fontColorButton;
    private Button previewButton;
    private Button defaultColorButton;
    private Button saveButton;
    private Button deleteButton;
    private Button duplicateButton;
    private ImageView imageView;
    private TextView backgroundPreviewLabel;
    private TextView fontPreviewLabel;
    private ImageButton priceAddButton;
    private ImageButton priceSubtractButton;
    private ImageButton costAddButton;
    private ImageButton costSubtractButton;
    private ImageButton takeOutAddButton;
    private ImageButton takeOutSubtractButton;
    private ImageButton deliveryAddButton;
    private ImageButton deliverySubtractButton;
    private ImageButton qtyAddButton;
    private ImageButton qtySubtractButton;
    private ImageButton warnQtyAddButton;
    private ImageButton warnQtySubtractButton;
    private ImageButton priceOneAddButton;
    private ImageButton priceTwoAddButton;
    private ImageButton priceThreeAddButton;
    private ImageButton priceOneSubtractButton;
    private ImageButton priceTwoSubtractButton;
    private ImageButton priceThreeSubtractButton;
    private EditText courseEdit;
    private EditText departmentEdit;
    /**
     * The item being edited, shared by every dialog callback; those callbacks write their choices
     * into it at once, while the plain fields reach it only when collectItem runs.
     */
    private Item item;
    /**
     * Snapshot cloned at the end of loadItem; isItemChanged compares the edited item against it,
     * and takeCategory updates both so that a category handed over by the list does not count as a
     * change.
     */
    private Item originalItem;
    /**
     * Current background color as text; it is set by loadItem, the color picker or resetColors,
     * and collectItem copies it into the item.
     */
    private String background;
    /**
     * Current font color as text, kept the same way as background and copied into the item by
     * collectItem.
     */
    private String fontColor;
    /**
     * Modifier groups with their picked state, built on the first opening of the modifier dialog
     * and reused on later openings, so ticks carry over between openings.
     */
    private List<ModifierGroup> modifierGroups;
    /**
     * Inventory locations, filled in onActivityCreated only when the inventory module setting is
     * 1; the location dialog and the location defaults read it only in that mode.
     */
    private List<Field> locations;
    /**
     * Printer names shown in the printer dialog, taken from the activity and matched by index with
     * printerIds.
     */
    private List<String> printerNames;
    /**
     * Printer ids matched by index with printerNames; the dialog result turns ticked indexes into
     * a comma list of these ids.
     */
    private List<Integer> printerIds;
    /**
     * Tax names listed in both tax dialogs, holding only the company taxes whose names are not
     * empty, so there can be zero to three entries.
     */
    private String[] taxNames;
    /** The tax slot (0 to 2) of each entry of taxNames. */
    private final List<Integer> taxSlots = new ArrayList<>();
    private String defaultBackground;
    private String defaultFontColor;
    private ItemPresenter presenter;
    /**
     * Id read from the fragment arguments in onCreate; any non-zero value makes onActivityCreated
     * ask the presenter to load that item, while 0 starts a new item.
     */
    private long localId;
    /**
     * Three tax ticks, one per slot, made from the item's tax ids in loadItem; the tax dialog
     * starts from them and writes the user's picks back into them.
     */
    private boolean[] initialTaxSelection;
    /**
     * The same three ticks for the takeout taxes, used by the takeout tax dialog.
     */
    private boolean[] initialTakeoutTaxSelection;

    /**
     * Asks the user first and deletes nothing on its own. The item name is filled into the title
     * format, and the presenter deletes the item only when the user confirms.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(
                String.format(getString(R.string.dlgTitleConfirmDelete), item.getName()));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Deletes whatever the item field holds when the user confirms, not when the
                // dialog was opened.
                presenter.delete(item);
            }
        });
        dialog.show();
    }

    /**
     * Adds a copy of the form as a new item. Validation must pass first; collectItem then copies
     * the widgets into the item, and clearing the id to 0 makes presenter.add store it as a new
     * record instead of overwriting the loaded one.
     */
    private void duplicateItem() {
        if (validateInput()) {
            collectItem();
            item.setId(0);
            presenter.add(item);
        }
    }

    /**
     * Turns a comma list of kitchen display ids into display names. A null or empty list gives the
     * no-display label; otherwise an id to name map is built from the activity's displays and
     * IdListSerializer turns the ids into names with it.
     */
    private String formatKitchenDisplays(String kitchenDisplayIds) {
        String text;
        if (TextUtils.isEmpty(kitchenDisplayIds)) {
            text = getString(R.string.lbNoKitchenDisplay);
        } else {
            List<KitchenDisplay> list = activity.getKitchenDisplays();
            Map<Integer, String> kitchenMap = new HashMap<>(activity.getKitchenDisplays().size());
            for (KitchenDisplay k : list) {
                kitchenMap.put(k.getId(), k.getName());
            }
            text = IdListSerializer.toNames(kitchenDisplayIds, kitchenMap);
        }
        return text;
    }

    private String formatKitchenNotes(String kitchenNoteIds) {
        String text;
        if (TextUtils.isEmpty(kitchenNoteIds)) {
            text = getString(R.string.lbNoKitchenNote);
        } else {
            text = IdListSerializer.toNames(kitchenNoteIds, activity.getKitchenNoteMap());
        }
        return text;
    }

    /**
     * Turns the item's printer id list into names. Null, empty and the single value "0" all count
     * as no printer and give the no-print label; any other list is mapped to names through the
     * activity's printer map.
     */
    private String formatPrinters(String printerIds) {
        String text;
        if (TextUtils.isEmpty(printerIds) || printerIds.equals("0")) {
            text = getString(R.string.lbNoPrint);
        } else {
            text = IdListSerializer.toNames(printerIds, activity.getPrinterMap());
        }
        return text;
    }

    /**
     * A scale item cannot ask for price or quantity or use member prices, so those five widgets
     * are disabled while the scale chip is ticked. Their values stay in place, and collectItem
     * still reads them.
     */
    private void updateScaleFields() {
        if (scaleChip.isChecked()) {
            askPriceChip.setEnabled(false);
            askQuantityChip.setEnabled(false);
            memberPrice1Edit.setEnabled(false);
            memberPrice2Edit.setEnabled(false);
            memberPrice3Edit.setEnabled(false);
        } else {
            askPriceChip.setEnabled(true);
            askQuantityChip.setEnabled(true);
            memberPrice1Edit.setEnabled(true);
            memberPrice2Edit.setEnabled(true);
            memberPrice3Edit.setEnabled(true);
        }
    }

    /**
     * Shows the notes picked in the kitchen note dialog and stores their ids. Names are joined
     * with ", " and ids with "," in the same order, so notes 3 "Spicy" and 7 "Temp" give "Spicy,
     * Temp" and "3,7".
     */
    private void showKitchenNotes(List<KitchenNote> checkedList) {
        StringBuilder noteNameString = new StringBuilder();
        StringBuilder noteIdString = new StringBuilder();
        for (int i = 0; i < checkedList.size(); i++) {
            KitchenNote k = checkedList.get(i);
            if (i == 0) {
                noteNameString.append(k.getName());
                noteIdString.append(k.getId());
            } else {
                noteNameString.append(", ");
                noteNameString.append(k.getName());
                noteIdString.append(",");
                noteIdString.append(k.getId());
            }
        }
        String text = noteNameString.toString();
        // An empty pick shows the no-note label but still stores an empty id string, which a
        // required-note check in validateInput treats as missing.
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.lbNoKitchenNote);
        }
        // Clears any required-note error that validateInput left on the field, now that a new pick
        // has been made.
        kitchenNoteEdit.setError(null);
        kitchenNoteEdit.setText(text);
        item.setKitchenNoteGroupIds(noteIdString.toString());
    }

    /**
     * Only groups with their picked flag set are named, joined by ", ", with the no-modifier label
     * when none is picked. The ids are written by ImagePickHandler from the whole list, so that
     * list must carry the picked flags.
     */
    private void showModifierGroups(List<ModifierGroup> checkedList) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < checkedList.size(); i++) {
            ModifierGroup modifierGroup = checkedList.get(i);
            if (modifierGroup.isPicked()) {
                if (s.length() == 0) {
                    s.append(modifierGroup.getName());
                } else {
                    s.append(", ");
                    s.append(modifierGroup.getName());
                }
            }
        }
        String text = s.toString();
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.lbNoModifier);
        }
        modifierEdit.setError(null);
        modifierEdit.setText(text);
        ImagePickHandler.setModifierGroupIds(item, checkedList);
    }

    /**
     * The id decides the call: an item with id 0 has not been stored and is added, and any other
     * id is updated.
     */
    private void saveItem() {
        if (validateInput()) {
            collectItem();
            if (item.getId() == 0) {
                presenter.add(item);
            } else {
                presenter.update(item);
            }
        }
    }

    /**
     * Lists categories in the activity's order with nothing preselected, so the chosen index maps
     * straight back into the same list.
     */
    private void showCategoryDialog() {
        final List<Category> categories = activity.getCategories();
        String[] items = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            items[i] = categories.get(i).getName();
        }
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(activity, items, -1);
        dialog.setTitle(R.string.titleChooseCategory);
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer data) {
                Category c = categories.get(data);
                item.setCategoryId(c.getId());
                categoryEdit.setText(c.getName());
                // A course id of 0 means the item follows its category's course, so the course
                // field is refreshed to that label after the category changes.
                if (item.getCourseId() == 0) {
                    courseEdit.setText(R.string.lbSameCategory);
                }
            }
        });
        dialog.show();
    }

    /**
     * Courses come from the activity's course map, sorted by CourseOrderComparator, and the "same
     * as category" entry is put first. Every later index is therefore shifted by one: choice 2
     * picks courses.get(1), and choice 0 stores course id 0.
     */
    private void showCourseDialog() {
        final List<Course> courses = new ArrayList<>(activity.getCourseMap().values());
        Collections.sort(courses, new CourseOrderComparator());
        final String[] courseNames = new String[courses.size() + 1];
        courseNames[0] = getString(R.string.lbSameCategory);
        for (int i = 0; i < courses.size(); i++) {
            courseNames[i + 1] = courses.get(i).getName();
        }
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(activity, courseNames, -1);
        dialog.setTitle(R.string.titleChooseCourse);
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer data) {
                if (data == 0) {
                    item.setCourseId(0);
                    courseEdit.setText(courseNames[0]);
                } else {
                    Course c = courses.get(data - 1);
                    item.setCourseId(c.getId());
                    courseEdit.setText(c.getName());
                }
            }
        });
        dialog.show();
    }

    /**
     * Lists the activity's departments by name; the chosen index is used on the same list to store
     * the department id and show its name.
     */
    private void showDepartmentDialog() {
        final List<Department> departments = activity.getDepartments();
        String[] items = OrderItemUtil.toNameArray(departments);
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(activity, items, -1);
        dialog.setTitle(R.string.prefDepartmentTitle);
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer data) {
                Department d = departments.get(data);
                item.setDepartmentId(d.getId());
                departmentEdit.setText(d.getName());
            }
        });
        dialog.show();
    }

    /**
     * Builds matched name and id lists from the activity's kitchen displays, and ticks those whose
     * ids are already in the item's id list.
     */
    private void showKitchenDisplayDialog() {
        List<KitchenDisplay> list = activity.getKitchenDisplays();
        List<String> kitchenDisplayList = new ArrayList<>();
        final List<Integer> kitchenDisplayIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            kitchenDisplayList.add(list.get(i).getName());
            kitchenDisplayIds.add(list.get(i).getId());
        }
        final String[] items = new String[kitchenDisplayList.size()];
        for (int i = 0; i < kitchenDisplayList.size(); i++) {
            items[i] = kitchenDisplayList.get(i);
        }
        boolean[] kitchenDisplayChecked = ImagePickHandler.toCheckedArray(item.getKitchenDisplayIds(),
                kitchenDisplayIds);
        MultiChoiceDialog dialog =
                new MultiChoiceDialog(activity, items, kitchenDisplayChecked);
        dialog.setDialogTitle(R.string.titleChooseKitchen);
        dialog.setOnSelectedListener(new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] checked) {
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder idBuilder = new StringBuilder();
                // Every ticked name and id is followed by a comma, and the last comma is cut off
                // afterwards. Ticks at indexes 0 and 2 with ids 4 and 9 give "4,9".
                for (int i = 0; i < items.length; i++) {
                    if (checked[i]) {
                        nameBuilder.append(items[i]);
                        nameBuilder.append(",");
                        idBuilder.append(kitchenDisplayIds.get(i));
                        idBuilder.append(",");
                    }
                }
                String displayIds = idBuilder.toString();
                String text = nameBuilder.toString();
                if (!TextUtils.isEmpty(text)) {
                    text = text.substring(0, text.lastIndexOf(","));
                    displayIds = displayIds.substring(0, displayIds.lastIndexOf(","));
                    item.setKitchenDisplayIds(displayIds);
                } else {
                    item.setKitchenDisplayIds(null);
                    text = getString(R.string.lbNoKitchenDisplay);
                }
                kitchenDisplayEdit.setText(text);
            }
        });
        dialog.showDialog();
    }

    /**
     * Lists the locations loaded in onActivityCreated; the location field gets its click listener
     * only when the inventory module is 1, which is also the only mode that fills the list.
     */
    private void showLocationDialog() {
        String[] items = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            items[i] = locations.get(i).getName();
        }
        SingleChoiceDialog2 dialog = new SingleChoiceDialog2(activity, items, -1);
        dialog.setTitle(R.string.inventoryLocationTitle);
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer data) {
                Field d = locations.get(data);
                // The chosen location's id is narrowed to int, because the item keeps the location
                // id as an int.
                item.setLocationId((int) d.getId());
                locationEdit.setText(d.getName());
            }
        });
        dialog.show();
    }

    /**
     * Ticks come from the item's current printer ids matched against printerIds, and the ticked
     * indexes are read back into the same two matched lists.
     */
    private void showPrinterDialog() {
        final String[] items = new String[printerNames.size()];
        for (int i = 0; i < printerNames.size(); i++) {
            items[i] = printerNames.get(i);
        }
        boolean[] printerChecked = ImagePickHandler.toCheckedArray(item.getPrinterIds(),
                printerIds);
        MultiChoiceDialog dialog =
                new MultiChoiceDialog(activity, items, printerChecked);
        dialog.setDialogTitle(R.string.titleChoosePrinter);
        dialog.setOnSelectedListener(new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] checked) {
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder idBuilder = new StringBuilder();
                // Same trailing-comma build as the kitchen display dialog: ticks at 1 and 3 with
                // ids 5 and 8 give "5,8".
                for (int i = 0; i < items.length; i++) {
                    if (checked[i]) {
                        nameBuilder.append(items[i]);
                        nameBuilder.append(",");
                        idBuilder.append(printerIds.get(i));
                        idBuilder.append(",");
                    }
                }
                String ids = idBuilder.toString();
                String name = nameBuilder.toString();
                if (!TextUtils.isEmpty(name)) {
                    name = name.substring(0, name.lastIndexOf(","));
                    ids = ids.substring(0, ids.lastIndexOf(","));
                    item.setPrinterIds(ids);
                } else {
                    // With nothing ticked the id builder is still empty, so an empty string is
                    // stored; formatPrinters shows it as the no-print label.
                    item.setPrinterIds(ids);
                    name = getString(R.string.lbNoPrint);
                }
                printerEdit.setText(name);
            }
        });
        dialog.showDialog();
    }

    /**
     * Lists only the named taxes; toTaxSlots maps the ticks back to the three takeout slots and
     * stores them in initialTakeoutTaxSelection, so the next opening starts from this pick.
     */
    private void showTakeoutTaxDialog() {
        MultiChoiceDialog dialog =
                new MultiChoiceDialog(activity, taxNames, listedTaxes(initialTakeoutTaxSelection));
        dialog.setDialogTitle(R.string.titleChooseTax);
        dialog.setOnSelectedListener(new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] listed) {
                boolean[] checked = toTaxSlots(listed, initialTakeoutTaxSelection);
                String name = "";
                // Each ticked slot stores its fixed id, 1, 2 or 3, and each unticked one stores 0;
                // the names are joined in slot order with ", ".
                if (checked[0]) {
                    item.setTakeoutTax1Id(1);
                    name = company.getTax1Name();
                } else {
                    item.setTakeoutTax1Id(0);
                }
                if (checked[1]) {
                    if (!TextUtils.isEmpty(name)) {
                        name += ", " + company.getTax2Name();
                    } else {
                        name = company.getTax2Name();
                    }
                    item.setTakeoutTax2Id(2);
                } else {
                    item.setTakeoutTax2Id(0);
                }
                if (checked[2]) {
                    if (!TextUtils.isEmpty(name)) {
                        name += ", " + company.getTax3Name();
                    } else {
                        name = company.getTax3Name();
                    }
                    item.setTakeoutTax3Id(3);
                } else {
                    item.setTakeoutTax3Id(0);
                }
                takeoutTaxEdit.setText(name);
            }
        });
        dialog.showDialog();
    }

    /**
     * Same flow as the takeout dialog, but on the normal tax ids and initialTaxSelection.
     */
    private void showTaxDialog() {
        MultiChoiceDialog dialog = new MultiChoiceDialog(activity, taxNames, listedTaxes(initialTaxSelection));
        dialog.setDialogTitle(R.string.titleChooseTax);
        dialog.setOnSelectedListener(new AbstractMultiChoiceDialog.MultiChoiceSelected<boolean[]>() {
            @Override
            public void onSelected(boolean[] listed) {
                // The mapped ticks always have three slots, even when fewer taxes are named, so
                // checked[0] to checked[2] can always be read.
                boolean[] checked = toTaxSlots(listed, initialTaxSelection);
                String name = "";
                if (checked[0]) {
                    item.setTax1Id(1);
                    name = company.getTax1Name();
                } else {
                    item.setTax1Id(0);
                }
                if (checked[1]) {
                    if (!TextUtils.isEmpty(name)) {
                        name += ", " + company.getTax2Name();
                    } else {
                        name = company.getTax2Name();
                    }
                    item.setTax2Id(2);
                } else {
                    item.setTax2Id(0);
                }
                if (checked[2]) {
                    if (!TextUtils.isEmpty(name)) {
                        name += ", " + company.getTax3Name();
                    } else {
                        name = company.getTax3Name();
                    }
                    item.setTax3Id(3);
                } else {
                    item.setTax3Id(0);
                }
                taxEdit.setText(name);
            }
        });
        dialog.showDialog();
    }

    /** The tax dialogs list the named taxes only: the tick of each one listed, read from its slot. */
    private boolean[] listedTaxes(boolean[] slots) {
        // Picks, for each listed tax, the tick of the slot it came from. If only tax 1 and tax 3
        // have names, taxSlots is [0, 2] and listed[1] = slots[2].
        boolean[] listed = new boolean[taxNames.length];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = slots[taxSlots.get(i)];
        }
        return listed;
    }

    /** Puts the tick of each tax listed back to its slot; a tax left out keeps its own. */
    private boolean[] toTaxSlots(boolean[] listed, boolean[] slots) {
        // Writes into the given slots array itself and returns it. With taxSlots [0, 2], listed
        // [false, true] sets slots[0] to false and slots[2] to true, and slots[1] keeps its tick.
        for (int i = 0; i < taxNames.length; i++) {
            slots[taxSlots.get(i)] = listed[i];
        }
        return slots;
    }

    /**
     * Opens the color picker on the current background. On OK the picked int is turned into text
     * and parsed back, so the button, preview and label all show the same value that is stored.
     * Cancel changes nothing.
     */
    private void showBackgroundColorPicker() {
        yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener listener = new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int picked) {
                String color = ColorParser.toText(picked);
                int c = ColorParser.parse(color);
                background = color;
                backgroundButton.setBackgroundColor(c);
                previewButton.setBackgroundColor(c);
                backgroundPreviewLabel.setText(color);
            }

            @Override
            public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
            }
        };
        yuku.ambilwarna.AmbilWarnaDialog cp = new yuku.ambilwarna.AmbilWarnaDialog(activity,
                ColorParser.parse(background), listener);
        cp.show();
    }

    /**
     * Puts both colors back to the defaults set in onActivityCreated and updates the buttons,
     * preview and labels. The item itself gets the new colors only when collectItem runs.
     */
    private void resetColors() {
        background = defaultBackground;
        fontColor = defaultFontColor;
        backgroundButton.setBackgroundColor(ColorParser
                .parse(defaultBackground));
        fontColorButton.setBackgroundColor(ColorParser
                .parse(defaultFontColor));
        previewButton.setBackgroundColor(ColorParser
                .parse(defaultBackground));
        previewButton.setTextColor(ColorParser.parse(defaultFontColor));
        fontPreviewLabel.setText(defaultFontColor);
        backgroundPreviewLabel.setText(defaultBackground);
    }

    /**
     * Same flow as the background picker, but for the font color; it sets the preview's text color
     * instead of its background.
     */
    private void showFontColorPicker() {
        yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener listener = new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int picked) {
                String color = ColorParser.toText(picked);
                int c = ColorParser.parse(color);
                fontColor = color;
                fontColorButton.setBackgroundColor(c);
                previewButton.setTextColor(c);
                fontPreviewLabel.setText(color);
            }

            @Override
            public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
            }
        };
        yuku.ambilwarna.AmbilWarnaDialog cp = new yuku.ambilwarna.AmbilWarnaDialog(activity,
                ColorParser.parse(fontColor), listener);
        cp.show();
    }

    /**
     * Shows a tax slot only when its id equals that slot's number, 1, 2 or 3; any other value, 0
     * included, leaves it out. Ids 1, 0, 3 show tax 1 and tax 3 names joined by ", ", and no match
     * leaves the field empty.
     */
    private void showTaxNames(int tax1Id, int tax2Id, int tax3Id, Company c, EditText taxEdit) {
        String tax = "";
        if (tax1Id == 1) {
            tax = c.getTax1Name();
        }
        if (tax2Id == 2) {
            if (!TextUtils.isEmpty(tax)) {
                tax += ", " + c.getTax2Name();
            } else {
                tax = c.getTax2Name();
            }
        }
        if (tax3Id == 3) {
            if (!TextUtils.isEmpty(tax)) {
                tax += ", " + c.getTax3Name();
            } else {
                tax = c.getTax3Name();
            }
        }
        taxEdit.setText(tax);
    }

    /**
     * Copies the chips, colors, text and number fields into the item. Printers, displays, taxes,
     * course, category, department, location, modifiers, notes and image are not read here,
     * because their dialogs already wrote them into the item.
     */
    private void collectItem() {
        item.setAskPrice(askPriceChip.isChecked());
        item.setAskQuantity(askQuantityChip.isChecked());
        item.setStopSale(stopSaleChip.isChecked());
        item.setScale(scaleChip.isChecked());
        item.setKitchenNoteMust(kitchenNoteMustChip.isChecked());
        item.setModifierPopup(modifierPopupChip.isChecked());
        item.setDiscountable(discountableChip.isChecked());
        item.setHideInfo(hideInfoChip.isChecked());
        item.setDisplayItemNumber(displayItemNumChip.isChecked());
        item.setDisplayPicture(displayItemImageChip.isChecked());
        item.setCustomerApp(customerAppChip.isChecked());
        item.setLocalPrinter(localPrinterCheck.isChecked());
        item.setBackground(background);
        item.setFontColor(fontColor);
        item.setName(itemNameEdit.getText().toString());
        item.setDescription(descriptionEdit.getText().toString());
        item.setKitchenItemName(kitchenNameEdit.getText().toString());
        item.setPrice(NumberParser.parseDouble(priceEdit.getText().toString()));
        item.setMemberPrice1(NumberParser.parseDouble(memberPrice1Edit.getText().toString()));
        item.setMemberPrice2(NumberParser.parseDouble(memberPrice2Edit.getText().toString()));
        item.setMemberPrice3(NumberParser.parseDouble(memberPrice3Edit.getText().toString()));
        item.setCost(NumberParser.parseDouble(costEdit.getText().toString()));
        item.setQty(NumberParser.parseDouble(qtyEdit.getText().toString()));
        item.setWarnQty(NumberParser.parseDouble(warnQtyEdit.getText().toString()));
        item.setTakeOutPrice(NumberParser.parseDouble(takeOutPriceEdit.getText().toString()));
        item.setDeliveryPrice(NumberParser.parseDouble(deliveryPriceEdit.getText().toString()));
        // The item number field is stored as the first bar code; validateInput requires it only
        // when the show-item-number chip is ticked.
        item.setBarCode1((itemNumEdit.getText().toString()));
        item.setEnable((enableSwitch.isChecked()));
    }

    /**
     * Fills every widget from the item and from the color fields, so loadItem must set background
     * and fontColor first. The category name comes from the activity's current category, not from
     * the item's category id.
     */
    private void bindItem() {
        itemNameEdit.setText(item.getName());
        categoryEdit.setText(activity.getCategory().getName());
        // The location is shown only in inventory module 1, the only mode in which locations are
        // loaded.
        if (posSettings.getInventoryManageModule() == 1) {
            locationEdit.setText(OrderItemUtil.getLocationName(item.getLocationId(), locations));
        }
        kitchenNameEdit.setText(item.getKitchenItemName());
        priceEdit.setText(NumberFormatter.format(item.getPrice(), decimalPlaces));
        memberPrice1Edit.setText(NumberFormatter.format(item.getMemberPrice1(), decimalPlaces));
        memberPrice2Edit.setText(NumberFormatter.format(item.getMemberPrice2(), decimalPlaces));
        memberPrice3Edit.setText(NumberFormatter.format(item.getMemberPrice3(), decimalPlaces));
        askPriceChip.setChecked(item.isAskPrice());
        askQuantityChip.setChecked(item.isAskQuantity());
        scaleChip.setChecked(item.isScale());
        // setChecked does not run the chip's click listener, so the scale-dependent fields are
        // updated here by hand.
        updateScaleFields();
        localPrinterCheck.setChecked(item.isLocalPrinter());
        // The local printer box is always hidden, though its value is still bound and collected.
        localPrinterCheck.setVisibility(View.GONE);
        stopSaleChip.setChecked(item.getStopSale());
        kitchenNoteMustChip.setChecked(item.isKitchenNoteMust());
        modifierPopupChip.setChecked(item.isModifierPopup());
        discountableChip.setChecked(item.isDiscountable());
        hideInfoChip.setChecked(item.isHideInfo());
        displayItemNumChip.setChecked(item.isDisplayItemNumber());
        displayItemImageChip.setChecked(item.isDisplayPicture());
        customerAppChip.setChecked(item.isCustomerApp());
        costEdit.setText(NumberFormatter.format(item.getCost(), decimalPlaces));
        takeOutPriceEdit.setText(NumberFormatter.format(
                item.getTakeOutPrice(), decimalPlaces));
        deliveryPriceEdit.setText(NumberFormatter.format(
                item.getDeliveryPrice(), decimalPlaces));
        // Quantities are always shown with two decimals, while prices and cost use the configured
        // decimal places.
        qtyEdit.setText(NumberFormatter.format(item.getQty(), 2));
        warnQtyEdit.setText(NumberFormatter.format(item.getWarnQty(), 2));
        itemNumEdit.setText(item.getBarCode1());
        enableSwitch.setChecked(item.isEnable());
        descriptionEdit.setText(item.getDescription());
        printerEdit.setText(formatPrinters(item.getPrinterIds()));
        kitchenDisplayEdit.setText(formatKitchenDisplays(item.getKitchenDisplayIds()));
        showTaxNames(item.getTax1Id(), item.getTax2Id(), item.getTax3Id(), company, taxEdit);
        showTaxNames(item.getTakeoutTax1Id(), item.getTakeoutTax2Id(), item.getTakeoutTax3Id(),
                company, takeoutTaxEdit);
        String text;
        if (!TextUtils.isEmpty(item.getModifierGroupIds())) {
            text = ImagePickHandler.getModifierGroupNames(item.getModifierGroupIds(),
                    activity.getModifierGroupMap());
        } else {
            text = getString(R.string.lbNoModifier);
        }
        modifierEdit.setText(text);
        text = formatKitchenNotes(item.getKitchenNoteGroupIds());
        kitchenNoteEdit.setText(text);
        // Stored image bytes are decoded for the preview; with no image the camera icon is shown
        // instead.
        byte[] img = item.getImage();
        if (img != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_camera);
        }
        backgroundButton.setBackgroundColor(ColorParser.parse(background));
        fontColorButton.setBackgroundColor(ColorParser.parse(fontColor));
        previewButton.setBackgroundColor(ColorParser.parse(background));
        previewButton.setTextColor(ColorParser.parse(fontColor));
        fontPreviewLabel.setText(fontColor);
        backgroundPreviewLabel.setText(background);
        // Course id 0 shows the "same as category" label; any other id is looked up in the
        // activity's course map.
        if (item.getCourseId() == 0) {
            courseEdit.setText(R.string.lbSameCategory);
        } else {
            Course course = activity.getCourseMap().get(item.getCourseId());
            courseEdit.setText(course.getName());
        }
        // A department id of 0 leaves the department field untouched; any other id is turned into
        // a name from the activity's departments.
        if (item.getDepartmentId() != 0) {
            departmentEdit.setText(
                    OrderItemUtil.getDepartmentName(activity.getDepartments(), item.getDepartmentId()));
        }
    }

    /**
     * Builds the image popup from its menu resource and removes the delete entry when the item has
     * no image.
     */
    private void showImageMenu() {
        PopupMenu popup = new PopupMenu(activity, imageView);
        popup.setOnMenuItemClickListener(new MenuActionListener(resources) {
            @Override
            protected void onMenuItemSelected(MenuItem item) {
                // Add uses the camera. If the device has one but the permission is missing, only
                // the permission request (code 200) is sent and no capture starts on this tap.
                // Otherwise the capture intent starts through the activity with request code 301,
                // so its result returns to the activity.
                if (item.getItemId() == R.id.menuAdd) {
                    boolean camera = CameraUtil.hasCamera();
                    if (camera) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.CAMERA};
                            ActivityCompat.requestPermissions(activity, permissions, 200);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            activity.startActivityForResult(intent, 301);
                        }
                    } else {
                        Toast.makeText(activity, R.string.lbNoCamera, Toast.LENGTH_LONG).show();
                    }
                } else if (item.getItemId() == R.id.menuUpdate) {
                    Crop.pickImage(activity);
                } else if (item.getItemId() == R.id.menuDelete) {
                    // The menu parameter is also called item, so the fragment's item has to be
                    // named through MgrItemEditFragment.this.
                    MgrItemEditFragment.this.item.setImage(null);
                    imageView.setImageResource(R.drawable.ic_camera);
                }
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.popup_mgr_item_edit_image, menu);
        if (item.getImage() == null) {
            menu.removeItem(R.id.menuDelete);
        }
        popup.show();
    }

    /**
     * Checks the fields in a fixed order, and only the first empty field in the chain is focused
     * and flagged. The kitchen note and modifier checks below still run after a failure that does
     * not return, so an empty name with a required but missing note flags both and returns false.
     */
    private boolean validateInput() {
        String name = itemNameEdit.getText().toString();
        String category = categoryEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String memberPrice1 = memberPrice1Edit.getText().toString();
        String memberPrice2 = memberPrice2Edit.getText().toString();
        String memberPrice3 = memberPrice3Edit.getText().toString();
        String cost = costEdit.getText().toString();
        String code = itemNumEdit.getText().toString();
        boolean isValidated = true;

        // An empty category or member price fails at once, without the kitchen note and modifier checks
        if (TextUtils.isEmpty(name)) {
            itemNameEdit.requestFocus();
            itemNameEdit.setError(getString(R.string.errorEmpty));
            isValidated = false;
        } else if (TextUtils.isEmpty(category)) {
            categoryEdit.requestFocus();
            categoryEdit.setError(getString(R.string.errorEmpty));
            return false;
        } else if (TextUtils.isEmpty(price)) {
            priceEdit.requestFocus();
            priceEdit.setError(getString(R.string.errorEmpty));
            isValidated = false;
        } else if (TextUtils.isEmpty(memberPrice1)) {
            memberPrice1Edit.requestFocus();
            memberPrice1Edit.setError(getString(R.string.errorEmpty));
            return false;
        } else if (TextUtils.isEmpty(memberPrice2)) {
            memberPrice2Edit.requestFocus();
            memberPrice2Edit.setError(getString(R.string.errorEmpty));
            return false;
        } else if (TextUtils.isEmpty(memberPrice3)) {
            memberPrice3Edit.requestFocus();
            memberPrice3Edit.setError(getString(R.string.errorEmpty));
            return false;
        } else if (TextUtils.isEmpty(cost)) {
            costEdit.requestFocus();
            costEdit.setError(getString(R.string.errorEmpty));
            isValidated = false;
        } else if (displayItemNumChip.isChecked() && TextUtils.isEmpty(code)) {
            itemNumEdit.requestFocus();
            itemNumEdit.setError(getString(R.string.errorEmpty));
            isValidated = false;
        }
        // A required kitchen note is checked against the ids stored on the item by the note
        // dialog, not against the field text, which shows a label even when no note is picked.
        if (kitchenNoteMustChip.isChecked() &&
                TextUtils.isEmpty(item.getKitchenNoteGroupIds())) {
            isValidated = false;
            String text = getString(R.string.lbNoKitchenNote);
            kitchenNoteEdit.setError(text);
        }
        // The same check for modifier groups when the modifier popup is on; the ids come from the
        // item, not from the field text.
        if (modifierPopupChip.isChecked() &&
                TextUtils.isEmpty(item.getModifierGroupIds())) {
            isValidated = false;
            modifierEdit.setError(null);
            String text = getString(R.string.lbNoModifier);
            modifierEdit.setError(text);
        }
        return isValidated;
    }

    /**
     * Crops the given image into a fixed cache file, which handleCropResult reads back from the
     * same path. Aspect and maximum size come from the item grid cell dimensions, so the result
     * fits one grid cell. The crop starts through the activity, so its result arrives there.
     */
    public void startImageCrop(Uri uri) {
        Uri outputUri = Uri.fromFile(new File(
                activity.getCacheDir().getPath() + "//cropImage.jpg"));

        int height = (int) resources.getDimension(R.dimen.item_grid_column_height);
        int width = (int) resources.getDimension(R.dimen.item_grid_column_width);
        Crop.of(uri, outputUri)
                .withAspect(width, height)
                .withMaxSize(width, height).start(activity);
    }

    /**
     * Handles the crop result. On success it reads the cached crop file; a null read changes
     * nothing, and a read failure is logged and reported. A crop error shows its message, and any
     * other result code is ignored.
     */
    public void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String path = activity.getCacheDir().getPath() + "//cropImage.jpg";
            try {
                byte[] img = FileUtils.readBytes(path);
                if (img != null) {
                    // Images over 65535 bytes are rejected and the item keeps its old image. The
                    // size in the message uses integer division, so 70500 bytes shows as "70KB".
                    if (img.length > 65535) {
                        String error = getString(R.string.msgErrorImageSize);
                        error = String.format(error, img.length / 1000 + "KB");
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    } else {
                        item.setImage(img);
                        Bitmap bitmap = BitmapFactory
                                .decodeByteArray(img, 0, img.length);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
                Toast.makeText(activity, R.string.errorLoadImageFile, Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // crop error result
            Toast.makeText(activity, Crop.getError(result).getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not a pure check: collectItem first writes the whole form into the item. The result is then
     * compared with the snapshot taken at load, so dialog picks and form edits both count as
     * changes.
     */
    public boolean isItemChanged() {
        collectItem();
        return !originalItem.equals(item);
    }

    /** A new item takes the category chosen in the list beside the editor, as Add gives it. */
    public void takeCategory(Category c) {
        // Only an unsaved item (id 0) takes the category; the snapshot gets the same id so that
        // this alone does not count as a change.
        if (item != null && item.getId() == 0) {
            item.setCategoryId(c.getId());
            originalItem.setCategoryId(c.getId());
            categoryEdit.setText(c.getName());
        }
    }

    /**
     * Null starts a new item: enabled, discountable, in the first department if there is one, in
     * the activity's current category, with default colors and, in inventory module 1, the first
     * location. Delete and duplicate are hidden for it. A given item is edited in place and both
     * buttons are shown.
     */
    public void loadItem(Item dbItem) {
        if (dbItem == null) {
            item = new Item();
            item.setEnable(true);
            item.setDiscountable(true);
            background = defaultBackground;
            fontColor = defaultFontColor;

            List<Department> departmentList = activity.getDepartments();
            if (departmentList.size() > 0) {
                item.setDepartmentId(departmentList.get(0).getId());
            }
            item.setCategoryId(activity
                    .getCategory().getId());

            item.setBackground(defaultBackground);
            item.setFontColor(defaultFontColor);
            if (posSettings.getInventoryManageModule() == 1
                    && locations.size() > 0) {
                item.setLocationId((int) locations.get(0).getId());
            }
            deleteButton.setVisibility(View.GONE);
            duplicateButton.setVisibility(View.GONE);
        } else {
            item = dbItem;
            background = dbItem.getBackground();
            fontColor = item.getFontColor();
            deleteButton.setVisibility(View.VISIBLE);
            duplicateButton.setVisibility(View.VISIBLE);
        }

        // Turns the stored tax ids into per-slot ticks for the tax dialogs: tax ids 1, 0, 3 give
        // {true, false, true}.
        initialTaxSelection = new boolean[]{
                item.getTax1Id() == 1,
                item.getTax2Id() == 2,
                item.getTax3Id() == 3
        };
        initialTakeoutTaxSelection = new boolean[]{
                item.getTakeoutTax1Id() == 1,
                item.getTakeoutTax2Id() == 2,
                item.getTakeoutTax3Id() == 3
        };
        // Binding comes before the snapshot, so the snapshot holds the item exactly as loaded or
        // defaulted.
        bindItem();
        originalItem = item.clone();
    }

    /**
     * Sets the page title and reads the default colors as text so ColorParser can parse them like
     * stored colors. Then it fills the printer lists, tax names and locations and gets the
     * presenter. These must all be ready before the item is loaded, which is either asked of the
     * presenter or started as a new item at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.prefItemTitle);
        defaultBackground = getString(R.color.white);
        defaultFontColor = getString(R.color.black);
        printerNames = activity.getPrinterNames();
        printerIds = activity.getPrinterIds();
        List<String> items = new ArrayList<>();
        // Empty tax names are left out, so taxNames can hold fewer than three entries; taxSlots
        // keeps the slot of each one listed.
        taxSlots.clear();
        // Each named tax adds its name and its slot together. With only tax 2 and tax 3 named,
        // taxNames holds two names and taxSlots is [1, 2].
        if (!TextUtils.isEmpty(company.getTax1Name())) {
            items.add(company.getTax1Name());
            taxSlots.add(0);
        }
        if (!TextUtils.isEmpty(company.getTax2Name())) {
            items.add(company.getTax2Name());
            taxSlots.add(1);
        }
        if (!TextUtils.isEmpty(company.getTax3Name())) {
            items.add(company.getTax3Name());
            taxSlots.add(2);
        }
        taxNames = items.toArray(new String[items.size()]);
        if (posSettings.getInventoryManageModule() == 1) {
            locations = activity.getLocations();
        }
        presenter = activity.getItemPresenter();
        // A non-zero id from the arguments asks the presenter to load that item; otherwise a new
        // item is started right away.
        if (localId != 0) {
            presenter.load(localId);
        } else {
            loadItem(null);
        }
    }

    /**
     * Keeps the host as MgrItemActivity; a host of any other type makes the cast throw a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (MgrItemActivity) activity;
        super.onAttach(activity);
    }

    /**
     * The base handler runs first, and then the clicked view is matched by identity. Cost, warning
     * quantity and the member prices step down with subtractNonNegative, while price, take-out
     * price, delivery price and quantity use plain subtract.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == backgroundButton) {
            showBackgroundColorPicker();
        } else if (view == fontColorButton) {
            showFontColorPicker();
        } else if (view == defaultColorButton) {
            resetColors();
        } else if (view == saveButton) {
            saveItem();
        } else if (view == deleteButton) {
            confirmDelete();
        } else if (view == locationEdit) {
            showLocationDialog();
        } else if (view == duplicateButton) {
            duplicateItem();
        } else if (view == priceAddButton) {
            QuantityStepper.add(priceEdit, decimalPlaces);
        } else if (view == priceSubtractButton) {
            QuantityStepper.subtract(priceEdit, decimalPlaces);
        } else if (view == costAddButton) {
            QuantityStepper.add(costEdit, decimalPlaces);
        } else if (view == costSubtractButton) {
            QuantityStepper.subtractNonNegative(costEdit, decimalPlaces);
        } else if (view == takeOutAddButton) {
            QuantityStepper.add(takeOutPriceEdit, decimalPlaces);
        } else if (view == takeOutSubtractButton) {
            QuantityStepper.subtract(takeOutPriceEdit, decimalPlaces);
        } else if (view == deliveryAddButton) {
            QuantityStepper.add(deliveryPriceEdit, decimalPlaces);
        } else if (view == deliverySubtractButton) {
            QuantityStepper.subtract(deliveryPriceEdit, decimalPlaces);
        } else if (view == qtyAddButton) {
            QuantityStepper.add(qtyEdit, decimalPlaces);
        } else if (view == qtySubtractButton) {
            QuantityStepper.subtract(qtyEdit, decimalPlaces);
        } else if (view == warnQtyAddButton) {
            QuantityStepper.add(warnQtyEdit, decimalPlaces);
        } else if (view == warnQtySubtractButton) {
            QuantityStepper.subtractNonNegative(warnQtyEdit, decimalPlaces);
        } else if (view == printerEdit) {
            showPrinterDialog();
        } else if (view == kitchenDisplayEdit) {
            showKitchenDisplayDialog();
        } else if (view == categoryEdit) {
            showCategoryDialog();
        } else if (view == taxEdit) {
            showTaxDialog();
        } else if (view == takeoutTaxEdit) {
            showTakeoutTaxDialog();
        } else if (view == modifierEdit) {
            // The group list is made once from the item's stored ids and the activity's groups,
            // then reused, so ticks persist. The callback ignores its argument and reads the
            // shared list, whose picked flags the dialog is given to change.
            if (modifierGroups == null) {
                modifierGroups = ImagePickHandler.initModifierGroups(item, activity.getModifierGroups());
            }
            ModifierGroupDialog modifierGroupDialog = new ModifierGroupDialog(activity, modifierGroups);
            modifierGroupDialog.setTitle(getString(R.string.prefSelectModifierGroup));
            modifierGroupDialog.setOnSelectListener(new AbstractListDialog.OnSelectListener<List<ModifierGroup>>() {
                @Override
                public void onSelect(List<ModifierGroup> checkedList) {
                    showModifierGroups(modifierGroups);
                }
            });
            modifierGroupDialog.show();
        } else if (view == kitchenNoteEdit) {
            // The note dialog is handed the item itself along with the activity's notes; the picks
            // come back through the callback, which shows them and stores their ids.
            KitchenNoteDialog kitchenNoteDialog =
                    new KitchenNoteDialog(activity, activity.getKitchenNotes(), item);
            kitchenNoteDialog.setTitle(getString(R.string.prefSelectKitchenNoteGroup));
            kitchenNoteDialog.setOnSelectListener(new AbstractListDialog.OnSelectListener<List<KitchenNote>>() {
                @Override
                public void onSelect(List<KitchenNote> checkedList) {
                    showKitchenNotes(checkedList);
                }
            });
            kitchenNoteDialog.show();
        } else if (view == imageView) {
            showImageMenu();
        } else if (view == scaleChip) {
            updateScaleFields();
        } else if (view == localPrinterCheck) {
            // A ticked local printer box disables the printer field, and unticking enables it
            // again.
            if (localPrinterCheck.isChecked()) {
                printerEdit.setEnabled(false);
            } else {
                printerEdit.setEnabled(true);
            }
        } else if (view == priceOneAddButton) {
            QuantityStepper.add(memberPrice1Edit, decimalPlaces);
        } else if (view == priceOneSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice1Edit, decimalPlaces);
        } else if (view == priceTwoAddButton) {
            QuantityStepper.add(memberPrice2Edit, decimalPlaces);
        } else if (view == priceTwoSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice2Edit, decimalPlaces);
        } else if (view == priceThreeAddButton) {
            QuantityStepper.add(memberPrice3Edit, decimalPlaces);
        } else if (view == priceThreeSubtractButton) {
            QuantityStepper.subtractNonNegative(memberPrice3Edit, decimalPlaces);
        } else if (view == courseEdit) {
            showCourseDialog();
        } else if (view == departmentEdit) {
            showDepartmentDialog();
        }
    }

    /**
     * Turns on this fragment's options menu and reads the item id from the "localId" argument;
     * with no arguments the id stays 0 and a new item is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            localId = bundle.getLong("localId");
        }
    }

    /**
     * Adds no menu items of its own: when the list is not shown, it hides the list-wide actions
     * already in the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (!activity.isListShown()) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_kitchen_printer).setVisible(false);
            menu.findItem(R.id.menu_kitchen_display).setVisible(false);
            menu.findItem(R.id.menu_tax).setVisible(false);
            menu.findItem(R.id.menu_takeout_tax).setVisible(false);
            menu.findItem(R.id.menu_delete_all).setVisible(false);
            menu.findItem(R.id.menu_export).setVisible(false);
            menu.findItem(R.id.menu_modifier).setVisible(false);
            menu.findItem(R.id.menu_kitchenNote).setVisible(false);
            menu.findItem(R.id.menu_department).setVisible(false);
            menu.findItem(R.id.menu_import).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates the form, finds each widget and registers this fragment as click listener where a
     * click matters. Rows are then shown or hidden by tax, inventory, course, permission and
     * feature settings, and the price fields get input filters. It keeps no item state; loadItem
     * fills the widgets later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mgr_item_edit, container, false);
        priceAddButton = v.findViewById(R.id.addNumber);
        priceAddButton.setOnClickListener(this);
        priceSubtractButton = v.findViewById(R.id.subtractNumber);
        priceSubtractButton.setOnClickListener(this);
        costAddButton = v.findViewById(R.id.costAddNumber);
        costAddButton.setOnClickListener(this);
        costSubtractButton = v.findViewById(R.id.costSubtractNumber);
        costSubtractButton.setOnClickListener(this);
        takeOutAddButton = v.findViewById(R.id.takeOutAddNumber);
        takeOutAddButton.setOnClickListener(this);
        takeOutSubtractButton = v.findViewById(R.id.takeOutSubtractNumber);
        takeOutSubtractButton.setOnClickListener(this);
        deliverySubtractButton = v.findViewById(R.id.deliverySubtractNumber);
        deliverySubtractButton.setOnClickListener(this);
        deliveryAddButton = v.findViewById(R.id.deliveryAddNumber);
        deliveryAddButton.setOnClickListener(this);
        qtyAddButton = v.findViewById(R.id.qtyAddNumber);
        qtyAddButton.setOnClickListener(this);
        qtySubtractButton = v.findViewById(R.id.qtySubtractNumber);
        qtySubtractButton.setOnClickListener(this);
        warnQtyAddButton = v.findViewById(R.id.warnQtyAddNumber);
        warnQtyAddButton.setOnClickListener(this);
        warnQtySubtractButton = v.findViewById(R.id.warnQtySubtractNumber);
        warnQtySubtractButton.setOnClickListener(this);

        backgroundPreviewLabel = v.findViewById(R.id.tvBackground);
        fontPreviewLabel = v.findViewById(R.id.tvFont);

        backgroundButton = v.findViewById(R.id.btnBackground);
        backgroundButton.setOnClickListener(this);
        fontColorButton = v.findViewById(R.id.btnFontColor);
        fontColorButton.setOnClickListener(this);
        previewButton = v.findViewById(R.id.btnPreview);
        defaultColorButton = v.findViewById(R.id.btnColorDefault);
        defaultColorButton.setOnClickListener(this);
        saveButton = v.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        deleteButton = v.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        duplicateButton = v.findViewById(R.id.btnDuplicate);
        duplicateButton.setOnClickListener(this);
        itemNameEdit = v.findViewById(R.id.etItemName);
        categoryEdit = v.findViewById(R.id.etItemCategory);
        categoryEdit.setOnClickListener(this);
        kitchenNameEdit = v.findViewById(R.id.etKitchenName);
        priceEdit = v.findViewById(R.id.etPrice);
        costEdit = v.findViewById(R.id.etCost);
        takeOutPriceEdit = v.findViewById(R.id.etTakeOutPrice);
        deliveryPriceEdit = v.findViewById(R.id.etDeliveryPrice);

        itemNumEdit = v.findViewById(R.id.etItemNum);
        // The item number field handles the Enter key through EnterKeyListener below.
        itemNumEdit.setOnEditorActionListener(new MgrItemEditFragment.EnterKeyListener());
        printerEdit = v.findViewById(R.id.etPrinter);
        printerEdit.setOnClickListener(this);
        localPrinterCheck = v.findViewById(R.id.cbLocalPrinter);
        localPrinterCheck.setOnClickListener(this);
        kitchenDisplayEdit = v.findViewById(R.id.etKitchenDisplay);
        kitchenDisplayEdit.setOnClickListener(this);
        taxEdit = v.findViewById(R.id.etTax);
        taxEdit.setOnClickListener(this);
        takeoutTaxEdit = v.findViewById(R.id.etTakeoutTax);
        takeoutTaxEdit.setOnClickListener(this);
        modifierEdit = v.findViewById(R.id.etModifier);
        modifierEdit.setOnClickListener(this);
        descriptionEdit = v.findViewById(R.id.etDescription);
        kitchenNoteEdit = v.findViewById(R.id.etKitchenNote);
        kitchenNoteEdit.setOnClickListener(this);
        askPriceChip = v.findViewById(R.id.chipAskPrice);
        askQuantityChip = v.findViewById(R.id.chipAskQuantity);

        scaleChip = v.findViewById(R.id.chipScale);
        scaleChip.setOnClickListener(this);
        stopSaleChip = v.findViewById(R.id.chipStopSale);
        stopSaleChip.setOnClickListener(this);
        imageView = v.findViewById(R.id.ivItemImage);
        imageView.setOnClickListener(this);
        kitchenNoteMustChip = v.findViewById(R.id.chipKitchenNoteMust);
        modifierPopupChip = v.findViewById(R.id.chipModifierPopup);
        discountableChip = v.findViewById(R.id.chipDiscountable);
        customerAppChip = v.findViewById(R.id.chipCustomerApp);
        hideInfoChip = v.findViewById(R.id.chipHideInfo);
        displayItemNumChip = v.findViewById(R.id.chipDisplayItemNum);
        displayItemImageChip = v.findViewById(R.id.chipDisplayItemImage);
        memberPrice1Edit = v.findViewById(R.id.etMemberPrice1);
        memberPrice2Edit = v.findViewById(R.id.etMemberPrice2);
        memberPrice3Edit = v.findViewById(R.id.etMemberPrice3);

        courseEdit = v.findViewById(R.id.etItemCourse);
        courseEdit.setOnClickListener(this);
        departmentEdit = v.findViewById(R.id.etItemDepartment);
        departmentEdit.setOnClickListener(this);

        priceOneAddButton = v.findViewById(R.id.priceOneAddNumber);
        priceOneAddButton.setOnClickListener(this);
        priceTwoAddButton = v.findViewById(R.id.priceTwoAddNumber);
        priceTwoAddButton.setOnClickListener(this);
        priceThreeAddButton = v.findViewById(R.id.priceThreeAddNumber);
        priceThreeAddButton.setOnClickListener(this);
        priceOneSubtractButton = v.findViewById(R.id.priceOneSubtractNumber);
        priceOneSubtractButton.setOnClickListener(this);
        priceTwoSubtractButton = v.findViewById(R.id.priceTwoSubtractNumber);
        priceTwoSubtractButton.setOnClickListener(this);
        priceThreeSubtractButton = v.findViewById(R.id.priceThreeSubtractNumber);
        priceThreeSubtractButton.setOnClickListener(this);

        enableSwitch = v.findViewById(R.id.cbEnable);
        // The switch label follows its state and changes between the enable and disable texts.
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
        qtyEdit = v.findViewById(R.id.etQty);
        warnQtyEdit = v.findViewById(R.id.etWarnQty);
        locationEdit = v.findViewById(R.id.etLocation);

        // With tax turned off for the company, both tax rows are hidden; the tax ids are still
        // bound and kept on the item.
        if (!company.isTaxEnable()) {
            v.findViewById(R.id.rowTax).setVisibility(View.GONE);
            v.findViewById(R.id.rowTakeoutTax).setVisibility(View.GONE);
        }

        TableRow tr1 = v.findViewById(R.id.trCost);
        TableRow tr2 = v.findViewById(R.id.trQty);
        TableRow tr3 = v.findViewById(R.id.trWarnQty);
        TableRow tr4 = v.findViewById(R.id.trDescription);
        TableRow tr5 = v.findViewById(R.id.tInventoryManagerMsg);
        TableRow tr6 = v.findViewById(R.id.rowLocation);

        // Inventory module 1 makes cost and quantity read-only and hides their steppers, shows the
        // inventory message and location rows, and makes the location field clickable. The feature
        // flag check below can hide both rows again.
        if (posSettings.getInventoryManageModule() == 1) {
            costEdit.setEnabled(false);
            qtyEdit.setEnabled(false);
            costAddButton.setVisibility(View.GONE);
            costSubtractButton.setVisibility(View.GONE);
            qtyAddButton.setVisibility(View.GONE);
            qtySubtractButton.setVisibility(View.GONE);
            tr5.setVisibility(View.VISIBLE);
            tr6.setVisibility(View.VISIBLE);
            locationEdit.setOnClickListener(this);
            if (!FeatureFlags.isDisabled(1022)) {
                tr6.setVisibility(View.GONE);
                tr5.setVisibility(View.GONE);
            }
        } else {
            tr6.setVisibility(View.GONE);
            tr5.setVisibility(View.GONE);
        }

        // Inventory module 2 hides the cost, quantity and warning quantity rows and the stop-sale
        // chip, and shows only the inventory message row.
        if (posSettings.getInventoryManageModule() == 2) {
            tr1.setVisibility(View.GONE);
            tr2.setVisibility(View.GONE);
            tr3.setVisibility(View.GONE);
            stopSaleChip.setVisibility(View.GONE);
            tr6.setVisibility(View.GONE);
            tr5.setVisibility(View.VISIBLE);
        }
        // Inventory module 0 hides the inventory rows, and with simple inventory it also hides the
        // stop-sale chip and the warning quantity row.
        if (posSettings.getInventoryManageModule() == 0) {
            if (posSettings.isSimpleInventory()) {
                stopSaleChip.setVisibility(View.GONE);
                tr3.setVisibility(View.GONE);
            }
            tr6.setVisibility(View.GONE);
            tr5.setVisibility(View.GONE);
        }
        // When the restriction check passes, all three member price rows are hidden, though their
        // values are still bound, validated and collected.
        if (permissions.isRestricted(11201)) {
            v.findViewById(R.id.layMemberPrice1).setVisibility(View.GONE);
            v.findViewById(R.id.layMemberPrice2).setVisibility(View.GONE);
            v.findViewById(R.id.layMemberPrice3).setVisibility(View.GONE);
        }
        // Depending on this feature flag, the delivery price row is hidden and the shared tax
        // label is switched to the takeout tax text.
        if (!FeatureFlags.isDisabled(1002)) {
            v.findViewById(R.id.layDeliveryPrice).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.tvDeliveryTakeoutTax))
                    .setText(getString(R.string.menuTakeoutTax));
        }
        if (!posSettings.isCourseEnable()) {
            TableRow trCourse = v.findViewById(R.id.trCourse);
            trCourse.setVisibility(View.GONE);
        }
        // The department row is always hidden, yet loadItem still gives a new item the first
        // department, and the id is kept on save.
        TableRow trDepartment = v.findViewById(R.id.trDepartment);
        trDepartment.setVisibility(View.GONE);

        // The customer app chip and the description row are always hidden; their values are still
        // bound and collected, so stored values are kept.
        customerAppChip.setVisibility(View.GONE);
        tr4.setVisibility(View.GONE);
        tr4.setVisibility(View.GONE);
        // Every money field takes at most 13 characters and at most the configured number of
        // decimal places.
        priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        memberPrice3Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        takeOutPriceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        deliveryPriceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        costEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new DecimalInputFilter(decimalPlaces)});
        return v;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Returns true only for an Enter key event, which consumes it so the item number field does
     * nothing more on Enter. IME actions arrive with a null event and return false, so they keep
     * the default handling.
     */
    private static class EnterKeyListener implements android.widget.TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId,
                android.view.KeyEvent event) {
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
    }
}
