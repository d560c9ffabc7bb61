/*
 * Edits one promotion discount, and concrete subclasses supply the loading hook, the modification
 * check and the save rule. The flow runs in a set order: onCreate copies any discount passed in
 * the arguments, onActivityCreated prepares the day keys and default date, bindViews wires the
 * widgets, loadDiscount fills the model and snapshots it, and updateViews shows it. On save,
 * saveInputs and validateInput (through the subclass's canSave) feed the model to the
 * PromotionDiscountManager. Tab listeners, date and time pickers, and day chips write straight
 * into the shared promotionDiscount and dayCheckedMap while the user edits.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.PromotionDiscount;
import com.dormevo.ixvovex.MgrItemPickerActivity;
import com.dormevo.ixvovex.IxvoVexActivity;
import com.dormevo.ixvovex.server.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import dates.DateFormatter;
import datetime.DateUtil;
import dialog.ConfirmDialog;
import dialog.ErrorDialog;
import common.DecimalInputFilter;
import presenter.PromotionDiscountManager;
import app.settings.IdListSerializer;
import util.DatePickerHelper;
import util.DateTimeUtil;
import n1.NumberUtils2;
import util.NumberFormatter;
import util.NumberParser;
import util.TimePickerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PromotionDiscountEditFragment extends BaseFragment {
    IxvoVexActivity activity;
    View rootView;
    /**
     * promotionDiscount is the working copy that every listener edits, while originalDiscount is a
     * clone taken at the end of loadDiscount.
     */
    PromotionDiscount promotionDiscount, originalDiscount;
    private EditText nameInput, startDateInput, endDateInput;
    private EditText startTimeInput, endTimeInput;
    private EditText amountRateInput;
    private SwitchCompat enableSwitch;
    private CheckBox customerAppCheckBox;
    private TabLayout tabLayout;
    EditText chooseItemInput;
    private Button chooseItemButton, saveButton, deleteButton, duplicateButton;
    private ChipGroup dayChipGroup;
    private String defaultDate;
    private String[] dayNames, dayPrefKeys;
    /**
     * dayChecked holds the seven weekday flags Sunday first, as read at load time, and updateViews
     * builds the chips from it.
     */
    private Boolean[] dayChecked;
    /**
     * dayCheckedMap is keyed by the dayPrefKeys strings and holds the live weekday choices; the
     * chip listeners write to it and saveInputs reads from it.
     */
    private Map<String, Boolean> dayCheckedMap;
    private PromotionDiscountManager discountService;
    private LayoutInflater layoutInflater;
    /**
     * The promotion type stamped onto a newly created discount; getConflictMessage treats type 3
     * specially.
     */
    int promotionType;

    /**
     * Needs onActivityCreated to have run first, because defaultDate, dayPrefKeys and
     * dayCheckedMap are set there.
     */
    public void loadDiscount(PromotionDiscount d) {
        // A null argument builds a fresh default: disabled, today's date at both ends, the
        // company's time-in and time-out, percentage type (1), and every weekday on. A non-null
        // argument is not stored, so the method continues with the promotionDiscount already held,
        // such as the copy made in onCreate.
        if (d == null) {
            promotionDiscount = new PromotionDiscount();
            promotionDiscount.setEnable(false);
            promotionDiscount.setStartDate(defaultDate);
            promotionDiscount.setEndDate(defaultDate);
            promotionDiscount.setStartTime(company.getTimeIn());
            promotionDiscount.setEndTime(company.getTimeOut());
            promotionDiscount.setDiscountType(1);
            promotionDiscount.setPromotionType(promotionType);
            promotionDiscount.setSun(true);
            promotionDiscount.setMon(true);
            promotionDiscount.setTue(true);
            promotionDiscount.setWed(true);
            promotionDiscount.setThu(true);
            promotionDiscount.setFri(true);
            promotionDiscount.setSat(true);
        }

        // The weekday flags are copied into both day structures in the same Sunday-to-Saturday
        // order as dayPrefKeys, so index i always names the same day in each.
        dayChecked = new Boolean[]{promotionDiscount.isSun(), promotionDiscount.isMon(),
                promotionDiscount.isTue(), promotionDiscount.isWed(),
                promotionDiscount.isThu(), promotionDiscount.isFri(),
                promotionDiscount.isSat()
        };
        for (int i = 0; i < dayPrefKeys.length; i++) {
            dayCheckedMap.put(dayPrefKeys[i], dayChecked[i]);
        }

        // onDataLoaded runs before the snapshot, so any change a subclass makes there becomes part
        // of the starting state.
        onDataLoaded();

        // The clone keeps the baseline separate from later edits to promotionDiscount.
        originalDiscount = promotionDiscount.clone();
    }

    protected abstract void onDataLoaded();

    public abstract boolean isModified();

    /**
     * Call after rootView is set, and only once per view: each call adds three more tabs. The
     * fragment itself handles the clicks on the buttons and on the date and time fields.
     */
    void bindViews() {
        nameInput = rootView.findViewById(R.id.etName);

        saveButton = rootView.findViewById(R.id.btnSave);
        deleteButton = rootView.findViewById(R.id.btnDelete);
        duplicateButton = rootView.findViewById(R.id.btnDuplicate);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        duplicateButton.setOnClickListener(this);

        startDateInput = rootView.findViewById(R.id.etStartDate);
        endDateInput = rootView.findViewById(R.id.etEndDate);
        startTimeInput = rootView.findViewById(R.id.etStartTime);
        endTimeInput = rootView.findViewById(R.id.etEndTime);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);

        //Amount or rate: percentage, amount or fixed price
        amountRateInput = rootView.findViewById(R.id.etAmtRate);
        // Each tab's tag is its index (0, 1, 2), and onTabSelected maps it to a discount type.
        tabLayout = rootView.findViewById(R.id.tableLayout);

        tabLayout.addTab(
                tabLayout.newTab().setText(getString(R.string.lbPercentage)).setTag(0));
        tabLayout.addTab(
                tabLayout.newTab().setText(getString(R.string.amount)).setTag(1));
        tabLayout.addTab(
                tabLayout.newTab().setText(getString(R.string.lbPrice)).setTag(2));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag maps to a discount type that is not its own index: tab 0 gives type 1
                // (percentage), tab 1 gives type 0 (amount), and tab 2 gives type 2 (fixed price).
                int itemIndex = (Integer) tab.getTag();
                if (itemIndex == 0) {
                    getAmountRateInput(PromotionDiscountEditFragment.this).setHint(R.string.hintPromotionDiscountPercentage);
                    promotionDiscount.setDiscountType(1);
                } else if (itemIndex == 1) {
                    getAmountRateInput(PromotionDiscountEditFragment.this).setHint(R.string.hintPromotionDiscountAmount);
                    promotionDiscount.setDiscountType(0);
                } else if (itemIndex == 2) {
                    getAmountRateInput(PromotionDiscountEditFragment.this).setHint(R.string.hintPriceScheduleFixedPrice);
                    promotionDiscount.setDiscountType(2);
                }

            }
        });

        //Discount enable status
        enableSwitch = rootView.findViewById(R.id.cbEnable);
        customerAppCheckBox = rootView.findViewById(R.id.cbIsCustomerApp);
        // Only the switch label follows the toggle here; the enable flag reaches the model in
        // saveInputs.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getEnableSwitch(PromotionDiscountEditFragment.this).setText(R.string.enable);
                } else {
                    getEnableSwitch(PromotionDiscountEditFragment.this).setText(R.string.disable);
                }
            }
        });
        // The customer-app box stays hidden, but updateViews still sets it and saveInputs still
        // reads it, so the stored flag passes through unchanged.
        customerAppCheckBox.setVisibility(View.GONE);

        //Discount Item choice
        chooseItemInput = rootView.findViewById(R.id.etChooseItem);
        chooseItemButton = rootView.findViewById(R.id.btnChooseItem);
        chooseItemButton.setOnClickListener(this);
        chooseItemButton.setText(R.string.lbChooseItem);

        //Discount day choice
        dayChipGroup = rootView.findViewById(R.id.chipGroupDay);

        // The 13-character length cap and the DecimalInputFilter(2) both apply to every keystroke
        // in the amount or rate field.
        InputFilter[] filterAmount = new InputFilter[2];
        filterAmount[0] = new InputFilter.LengthFilter(13);
        filterAmount[1] = new DecimalInputFilter(2);
        amountRateInput.setFilters(filterAmount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inflater comes from the host activity and is used by updateViews to build the day
        // chips.
        layoutInflater = LayoutInflater.from(activity);
        discountService = activity.getPromotionDiscountManager();

        dayNames = resources.getStringArray(R.array.checkBoxDays);
        // The default date is the first ten characters of the current timestamp, and loadDiscount
        // uses it for a new discount's start and end dates.
        defaultDate = DateUtil.now().substring(0, 10);
        dayCheckedMap = new HashMap<>();

        // The keys run Sunday first, and updateViews pairs them by index with dayNames, so the
        // checkBoxDays resource must list seven days in that order.
        dayPrefKeys = new String[]{"prefCbSuns", "prefCbMons", "prefCbTues",
                "prefCbWeds", "prefCbThus", "prefCbFris",
                "prefCbSats"
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a IxvoVexActivity, or this cast throws ClassCastException.
        this.activity = (IxvoVexActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The parcelable is cloned, so edits never touch the object held in the arguments. If
        // there is no bundle or no parcel, the field stays null and loadDiscount(null) builds a
        // default.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            PromotionDiscount p = bundle.getParcelable("bundlePromotionDiscount");
            promotionDiscount = p;
            if (promotionDiscount != null) {
                promotionDiscount = p.clone();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu must already contain menu_add, or findItem returns null here.
        if (!activity.isAddMenuEnabled()) {
            MenuItem menuItem = menu.findItem(R.id.menu_add);
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.etStartDate) {
            pickDate(startDateInput, promotionDiscount.getStartDate(), 0);
        } else if (id == R.id.etEndDate) {
            pickDate(endDateInput, promotionDiscount.getEndDate(), 1);
        } else if (id == R.id.etStartTime) {
            pickTime(startTimeInput, promotionDiscount.getStartTime(), 0);
        } else if (id == R.id.etEndTime) {
            pickTime(endTimeInput, promotionDiscount.getEndTime(), 1);
        } else if (id == R.id.btnSave) {
            // An id above zero means the discount is already stored, so it is updated; id 0 means
            // a new record, so it is added.
            if (canSave()) {
                if (promotionDiscount.getId() > 0) {
                    discountService.update(promotionDiscount);
                } else {
                    discountService.add(promotionDiscount);
                }
            }
        } else if (id == R.id.btnDuplicate) {
            // The edited object itself gets id 0 and is added as a new record, after the same
            // canSave checks as a save.
            if (canSave()) {
                promotionDiscount.setId(0);
                discountService.add(promotionDiscount);
            }
        } else if (id == R.id.btnDelete) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(R.string.msgConfirmDelete);
            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // The delete runs only after the user confirms in the dialog.
                    getDiscountService(PromotionDiscountEditFragment.this).delete(promotionDiscount);
                }
            });
            dialog.show();
        } else if (id == R.id.btnChooseItem) {
            Intent intent = new Intent();
            // The current item ids are serialized into the picker intent so the picker opens with
            // them preselected; request code 3 identifies this request when the result returns.
            intent.putExtra("bundleItemPicker", IdListSerializer.serialize(promotionDiscount.getItemIds()));
            intent.setClass(activity, MgrItemPickerActivity.class);
            startActivityForResult(intent, 3);
        }

    }

    /**
     * index 0 updates the start date and index 1 the end date. The model keeps the picker's raw
     * date string, and the field shows it in the user's dateFormat.
     */
    private void pickDate(final EditText input, String date, final int index) {
        DatePickerHelper.showDatePicker(activity, date,
                new DatePickerHelper.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        if (index == 0) {
                            promotionDiscount.setStartDate(date);
                        } else if (index == 1) {
                            promotionDiscount.setEndDate(date);
                        }
                        input.setText(DateFormatter.format(date, dateFormat, ""));
                    }
                });
    }

    /**
     * Works like pickDate but for times: index 0 sets the start time, index 1 the end time, and
     * the field shows the value through timeFormat.
     */
    private void pickTime(final EditText view, String time, final int index) {

        TimePickerHelper.showTimePicker(activity, time, new TimePickerHelper.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time) {
                if (index == 0) {
                    promotionDiscount.setStartTime(time);
                } else if (index == 1) {
                    promotionDiscount.setEndTime(time);
                }
                view.setText(DateFormatter.formatTime(time, timeFormat));
            }
        });
    }


    /**
     * Subclasses decide whether the current form may be stored; this method gates both the save
     * and the duplicate buttons.
     */
    protected abstract boolean canSave();

    /**
     * Validate all the user entered inputs.
     *
     * @return if input valid
     */
    boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure: name, items, date range, time
        // range, then amount. Field errors take focus, while range errors open a dialog.
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.errorEmpty));
            nameInput.requestFocus();
            return false;
        }
        nameInput.setError(null);

        // validate item choice
        if (promotionDiscount.getItemIds().isEmpty()) {
            chooseItemInput.setError(getString(R.string.errorEmpty));
            chooseItemInput.requestFocus();
            return false;
        }

        // validate date and time
        boolean dateValid = DateTimeUtil.isValidDateRange(promotionDiscount.getStartDate(),
                promotionDiscount.getEndDate());
        if (!dateValid) {
            ErrorDialog dialog = new ErrorDialog(activity);
            dialog.setMessage(R.string.errorSchedulePriceTime);
            dialog.show();
            return false;
        }
        // isValidDateRange and isInvalidTimeRange have opposite meanings, so a true result means
        // pass for the date check and fail for the time check. Both failures show the same
        // message.
        boolean timeInvalid = DateTimeUtil.isInvalidTimeRange(promotionDiscount.getStartTime(),
                promotionDiscount.getEndTime());
        if (timeInvalid) {
            ErrorDialog dialog = new ErrorDialog(activity);
            dialog.setMessage(R.string.errorSchedulePriceTime);
            dialog.show();
            return false;
        }
        String amountRateStr = amountRateInput.getText().toString();
        // The amount is read from the field, not the model, because saveInputs may not have copied
        // it yet.
        double amountRate = NumberParser.parseDouble(amountRateStr);
        //if it is fixed amount or fixed price
        if (promotionDiscount.getDiscountType() == 0
                || promotionDiscount.getDiscountType() == 2) {
            if (amountRate <= 0) {
                amountRateInput.setError(getString(R.string.errorAmount));
                amountRateInput.requestFocus();
                return false;
            }
        } else if (promotionDiscount.getDiscountType() == 1) {
            if (amountRate <= 0 || amountRate > 100) {
                amountRateInput.setError(getString(R.string.errPercentage));
                amountRateInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a message for the first clash found, or "" when there is none or p is disabled. A
     * clash needs another enabled discount with a different id whose dates overlap, whose daily
     * times overlap, that shares a weekday, and that has a common item.
     */
    String getConflictMessage(Context context, List<PromotionDiscount> allDiscounts, PromotionDiscount p, Map<Long, String> itemMap) {
        if (p.isEnable()) {
            List<Long> itemIdList = p.getItemIds();
            // Type 3 promotions are matched on their discount item ids rather than their item ids,
            // but the other discount is always matched on its item ids.
            if (p.getPromotionType() == 3) {
                itemIdList = p.getItemDiscountIds();
            }
            for (PromotionDiscount discount : allDiscounts) {
                if (discount.isEnable() && p.getId() != discount.getId()) {
                    // check whether two schedules conflict with date
                    boolean isDateConflict = DateTimeUtil.isInDateTimeRange(discount.getStartDate() + " " + discount.getStartTime(),
                            discount.getEndDate() + " " + discount.getEndTime(),
                            p.getStartDate() + " " + p.getStartTime()) || DateTimeUtil.isInDateTimeRange(discount.getStartDate() + " " + discount.getStartTime(),
                            discount.getEndDate() + " " + discount.getEndTime(),
                            p.getEndDate() + " " + p.getEndTime()) || DateTimeUtil.isInDateTimeRange(p.getStartDate() + " " + p.getStartTime(),
                            p.getEndDate() + " " + p.getEndTime(),
                            discount.getStartDate() + " " + discount.getStartTime()) || DateTimeUtil.isInDateTimeRange(p.getStartDate() + " " + p.getStartTime(),
                            p.getEndDate() + " " + p.getEndTime(),
                            discount.getEndDate() + " " + discount.getEndTime());

                    if (!isDateConflict) {
                        continue;
                    }
                    // The same four-way endpoint test, applied to times of day alone. For example,
                    // p at 10:00–12:00 against another at 11:00–14:00 clashes because p's end,
                    // 12:00, falls inside 11:00–14:00.
                    boolean isTimeConflict = DateTimeUtil.isInTimeRange(discount.getStartTime(),
                            discount.getEndTime(), p.getStartTime()) || DateTimeUtil.isInTimeRange(discount.getStartTime(),
                            discount.getEndTime(), p.getEndTime()) || DateTimeUtil.isInTimeRange(p.getStartTime(),
                            p.getEndTime(), discount.getStartTime()) || DateTimeUtil.isInTimeRange(p.getStartTime(),
                            p.getEndTime(), discount.getEndTime());
                    if (!isTimeConflict) {
                        continue;
                    }

                    if (!sharesDay(p, discount)) {
                        continue;
                    }
                    // check whether two schedules have common items
                    List<Long> itemIdListFound = discount.getItemIds();
                    for (int i = 0; i < itemIdList.size(); i++) {
                        if (itemIdListFound.contains(itemIdList.get(i))) {
                            // The message names the first of p's items, in list order, found in
                            // the other discount, together with that discount's name.
                            return String.format(context.getString(R.string.msgExitItem), itemMap.get(itemIdList.get(i)), discount.getName());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * True when at least one weekday is switched on in both discounts.
     */
    boolean sharesDay(PromotionDiscount p, PromotionDiscount d) {
        return p.isSun() && d.isSun()
                || p.isMon() && d.isMon()
                || p.isTue() && d.isTue()
                || p.isWed() && d.isWed()
                || p.isThu() && d.isThu()
                || p.isFri() && d.isFri()
                || p.isSat() && d.isSat();
    }

    /**
     * Get the name of the first item that is also a discount item.
     *
     * @param p PromotionDiscount
     * @return item name
     */
    String getDiscountItemName(PromotionDiscount p, Map<Long, String> itemMap) {
        // Scans the item ids in order and returns the map name of the first one also found in the
        // discount item ids. It returns "" when they share none.
        List<Long> itemIdList = p.getItemIds();
        List<Long> discount = p.getItemDiscountIds();
        for (int i = 0; i < itemIdList.size(); i++) {
            if (discount.contains(itemIdList.get(i))) {
                return itemMap.get(itemIdList.get(i));
            }
        }
        return "";
    }


    /**
     * Copies the form state into promotionDiscount; dates, times and discount type are already
     * there from the pickers and tabs. The day lookups need loadDiscount to have filled all seven
     * keys.
     */
    void saveInputs() {
        promotionDiscount.setName(nameInput.getText().toString());
        promotionDiscount.setEnable(enableSwitch.isChecked());
        promotionDiscount.setCustomerApp(customerAppCheckBox.isChecked());
        promotionDiscount.setAmtRate(NumberParser.parseDouble(amountRateInput.getText().toString()));

        promotionDiscount.setSun(dayCheckedMap.get("prefCbSuns"));
        promotionDiscount.setMon(dayCheckedMap.get("prefCbMons"));
        promotionDiscount.setTue(dayCheckedMap.get("prefCbTues"));
        promotionDiscount.setWed(dayCheckedMap.get("prefCbWeds"));
        promotionDiscount.setThu(dayCheckedMap.get("prefCbThus"));
        promotionDiscount.setFri(dayCheckedMap.get("prefCbFris"));
        promotionDiscount.setSat(dayCheckedMap.get("prefCbSats"));
    }

    /**
     * ids must hold at least items.size() slots. Names are joined with ", " and appended to what
     * the builder already holds, so items Tea and Cake add "Tea, Cake".
     */
    void buildItemNames(List<Item> items, StringBuilder names, long[] ids) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            ids[i] = item.getId();
            if (i == 0) {
                names.append(item.getName());
            } else {
                names.append(", ");
                names.append(item.getName());
            }
        }
    }

    void updateViews() {
        nameInput.setText(promotionDiscount.getName());

        //date
        startDateInput.setText(DateFormatter.format(promotionDiscount.getStartDate(), dateFormat, ""));
        endDateInput.setText(DateFormatter.format(promotionDiscount.getEndDate(), dateFormat, ""));

        //time
        startTimeInput.setText(DateFormatter.formatTime(promotionDiscount.getStartTime(), timeFormat));
        endTimeInput.setText(DateFormatter.formatTime(promotionDiscount.getEndTime(), timeFormat));

        //Amount or rate
        int discountType = promotionDiscount.getDiscountType();
        if (discountType == 1) {
            amountRateInput.setText(NumberUtils2.formatNumber(promotionDiscount.getAmtRate()));
            amountRateInput.setHint(R.string.hintPromotionDiscountPercentage);
            tabLayout.getTabAt(0).select();
        } else if (discountType == 0) {
            amountRateInput.setText(NumberUtils2.formatNumber(promotionDiscount.getAmtRate()));
            amountRateInput.setHint(R.string.hintPromotionDiscountAmount);
            tabLayout.getTabAt(1).select();
        } else if (discountType == 2) {
            amountRateInput.setText(NumberFormatter.format(promotionDiscount.getAmtRate(), decimalPlaces));
            amountRateInput.setHint(R.string.hintPromotionDiscountAmount);
            tabLayout.getTabAt(2).select();
        }

        //enable
        enableSwitch.setChecked(promotionDiscount.isEnable());
        customerAppCheckBox.setChecked(promotionDiscount.isCustomerApp());

        //days
        dayChipGroup.removeAllViews();
        for (int i = 0; i < dayNames.length; i++) {
            // Each chip is inflated without attaching, then added with addView at the end of the
            // loop.
            Chip chip = (Chip) layoutInflater.inflate(R.layout.adapter_chip, dayChipGroup, false);
            chip.setText(dayNames[i]);
            chip.setChecked(dayChecked[i]);
            final int index = i;
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A toggle is recorded only in dayCheckedMap under the key at the same index;
                    // dayChecked keeps its values from loadDiscount.
                    getDayCheckedMap(PromotionDiscountEditFragment.this).put(getDayPrefKeys(PromotionDiscountEditFragment.this)[index], chip.isChecked());
                }
            });
            dayChipGroup.addView(chip);

        }

        //item choice
        String itemNamesChoice = IdListSerializer.getItemNames(promotionDiscount.getItemIds(), activity.getItemMap());
        chooseItemInput.setText(itemNamesChoice);

        // A discount with id 0 has not been stored yet, so delete and duplicate are hidden until
        // it has an id.
        if (promotionDiscount.getId() == 0) {
            deleteButton.setVisibility(View.GONE);
            duplicateButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            duplicateButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The static accessors below let the anonymous listeners reach this instance's private fields.
     */
    static SwitchCompat getEnableSwitch(PromotionDiscountEditFragment promotionDiscountEditFragment) {
        return promotionDiscountEditFragment.enableSwitch;
    }

    /**
     * Returns the raw Map type, so callers put Boolean values without type checking.
     */
    static Map getDayCheckedMap(PromotionDiscountEditFragment promotionDiscountEditFragment) {
        return promotionDiscountEditFragment.dayCheckedMap;
    }

    static EditText getAmountRateInput(PromotionDiscountEditFragment promotionDiscountEditFragment) {
        return promotionDiscountEditFragment.amountRateInput;
    }

    static String[] getDayPrefKeys(PromotionDiscountEditFragment promotionDiscountEditFragment) {
        return promotionDiscountEditFragment.dayPrefKeys;
    }

    static PromotionDiscountManager getDiscountService(PromotionDiscountEditFragment promotionDiscountEditFragment) {
        return promotionDiscountEditFragment.discountService;
    }
}
