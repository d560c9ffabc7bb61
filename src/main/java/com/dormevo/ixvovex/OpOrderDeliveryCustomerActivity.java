/*
 * Collects a customer's phone, name, address, email and fee for a delivery or pickup order, then
 * hands the filled order to ActivityNavigator.startOrder. onCreate binds the views and listeners,
 * applies runtimeConfig defaults and calls presenter.check(). showDeliveryData receives the
 * customer, zip code and suggestion lists, which feed the autocomplete fields and the customer and
 * zip code lookups. Picking a suggestion can copy a stored customer or zip code into the form. On
 * save, saveOrder copies the form into the shared customer field, validates the chosen mode and
 * fills in the order.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.CustomerZipcode;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.TakeOrderDeliveryDto;
import com.dormevo.ixvovex.server.R;

import presenter.DeliveryPresenter;

import helper.ActivityNavigator;

import util.DatePickerHelper;
import util.NumberFormatter;
import util.NumberParser;
import util.TimePickerHelper;
import util.TimeRangeUtil;
import util.ValidationPatterns;

import common.DecimalInputFilter;

import dates.DateFormatter;
import datetime.DateUtil;

public class OpOrderDeliveryCustomerActivity extends BaseRestActivity<OpOrderDeliveryCustomerActivity,
        DeliveryPresenter> {

    private AutoCompleteTextView telInput;
    private AutoCompleteTextView zipCodeInput;
    private AutoCompleteTextView nameInput;
    /**
     * Holds the first address line, stored as the customer's address1; the phone itself is in
     * telInput.
     */
    private EditText telCompleteInput;
    /**
     * Street field, stored as the customer's address2 and filled from a zip code's street name.
     */
    private AutoCompleteTextView address2Input;
    /**
     * City field, stored as the customer's address3 and filled from a zip code's city name.
     */
    private AutoCompleteTextView address3Input;
    private EditText emailInput;
    private EditText noteInput;
    /**
     * Fee as typed. onCreate limits it to 13 characters and mDecimalPlace decimals, and it is
     * hidden in pickup mode.
     */
    private EditText deliveryFeeInput;
    private RadioButton deliveryRadio;
    private RadioButton pickupRadio;
    /**
     * With this checked, saveOrder sets no arrive date or time on the order.
     */
    private RadioButton deliveryNowRadio;
    /**
     * With this checked, saveOrder copies arriveDate and arriveTime onto the order.
     */
    private RadioButton deliveryPickupTimeRadio;
    private TextView timeText;
    private TextView dateText;

    /**
     * Null until saveOrder builds one, unless the launching intent or a returned result supplies
     * it.
     */
    private Order order;
    /**
     * Set by a lookup, by the restore in onCreate, or created by fillCustomerFromForm. Form values
     * overwrite its fields on each save.
     */
    private Customer customer;
    /**
     * The lookups and the restore in onCreate read their lists from here.
     */
    private TakeOrderDeliveryDto takeOrderDeliveryDto;

    /**
     * Taken from the intent extra incomingNumber. When set, showDeliveryData puts it in the phone
     * field and looks up its customer.
     */
    private String incomingNumber;
    /**
     * Read once in onCreate and copied onto the order at every save.
     */
    private int receiptPrinterId;

    /**
     * Both start at the current date and time. A picker replaces one only when
     * TimeRangeUtil.isBefore is false for the new pair.
     */
    private String arriveDate;
    private String arriveTime;

    /**
     * find a customer by phone (i == 0) or by name (i == 1).
     */
    private Customer findCustomer(int i, String searchedKey) {

        // Linear scan in which the first match wins, so duplicate phones or names resolve to the
        // earliest customer. Any i other than 1 compares phones.
        for (Customer element : takeOrderDeliveryDto.getCustomerList()) {

            String key = element.getTel();
            if (i == 1) {
                key = element.getName();
            }

            // A customer whose phone or name is null is skipped, not matched.
            if (key != null && key.equals(searchedKey)) {
                return element;
            }
        }
        // Callers store this null straight into customer.
        return null;
    }

    private CustomerZipcode findZipcode(String searchedKey) {

        // Returns the first entry whose code equals the key exactly, or null when none does.
        for (CustomerZipcode element : takeOrderDeliveryDto.getCustomerZipcodeList()) {
            String key = element.getZipCode();
            if (key.equals(searchedKey)) {
                return element;
            }
        }
        return null;
    }

    /**
     * The order is built only when none exists yet. An order handed in (by quick service) or
     * returned to onActivityResult is reused: it keeps its order time and its note, guests and
     * waiter, and gets the note typed here, one guest and the logged-in waiter where it has none.
     * The receipt printer and the customer fields are copied onto it on every save.
     */
    private void saveOrder() {

        if (this.order == null) {
            // A new order is stamped with the current time. A reused one keeps its time and
            // go-activity number.
            order = new Order();
            order.setOrderTime(DateUtil.now());
            order.setGoActivityNumber(3);
        }
        if (TextUtils.isEmpty(order.getReceiptNote())) {
            order.setReceiptNote(noteInput.getText().toString());
        }
        order.setReceiptPrinterId(receiptPrinterId);
        if (order.getPersonNum() == 0) {
            order.setPersonNum(1);
        }
        if (order.getWaiterName() == null) {
            order.setWaiterName(appConfig.getCurrentUser().getAccount());
        }

        // Must run before the copies below: it creates customer when none was picked, so customer
        // is not null from here on.
        fillCustomerFromForm();

        order.setCustomerId(customer.getId());
        order.setCustomerName(customer.getName());
        // This fee is the form's value parsed by fillCustomerFromForm. The pickup branch sets it
        // back to 0.
        order.setDeliveryFee(customer.getDeliveryFee());
        order.setCustomer(customer);

        // True only when the order has items and its ordering list is empty. For example, 3 items
        // and 0 ordering gives true, and an empty order gives false.
        boolean isNewOrder =
                order.getOrderItems().size() > 0 && order.getOrderingItems().size() == 0;
        // The order and customer are already updated when validation runs. A failed check marks
        // the field and returns without navigating, and those updates stay.
        if (deliveryRadio.isChecked()) {
            if (validateDelivery()) {

                order.setOrderType(2);
                order.setTableName(getString(R.string.lbDelivery));

                // If "now" or neither time radio is checked, no arrive values are set, so a reused
                // order keeps any it had.
                if (!deliveryNowRadio.isChecked()) {
                    if (deliveryPickupTimeRadio.isChecked()) {
                        order.setDeliveryArriveDate(arriveDate);
                        order.setDeliveryArriveTime(arriveTime);
                    }
                }
                ActivityNavigator.startOrder(this, order, isNewOrder);
            }
        } else {
            // With neither mode checked, the method ends without navigating.
            if (pickupRadio.isChecked()) {
                if (validatePickup()) {
                    order.setOrderType(7);
                    order.setTableName(getString(R.string.lbPickup));
                    if (!deliveryNowRadio.isChecked()) {
                        if (deliveryPickupTimeRadio.isChecked()) {
                            order.setDeliveryArriveDate(arriveDate);
                            order.setDeliveryArriveTime(arriveTime);
                        }
                    }
                    // Pickup drops the fee copied from the form above.
                    order.setDeliveryFee(0);
                    ActivityNavigator.startOrder(this, order, isNewOrder);
                }
            }
        }
    }

    /**
     * fill customer information from form input.
     */
    private void fillCustomerFromForm() {
        // Text is taken untrimmed, while validateDelivery trims before checking.
        String tel = telInput.getText().toString();
        String name = nameInput.getText().toString();
        String deliveryAddress = telCompleteInput.getText().toString();
        String twonName = address2Input.getText().toString();
        String streetName = address3Input.getText().toString();
        String zipCode = zipCodeInput.getText().toString();
        String email = emailInput.getText().toString();
        String fee = deliveryFeeInput.getText().toString();

        // A picked customer is the same object as its entry in takeOrderDeliveryDto's list, so
        // that entry is updated in place.
        if (customer == null) {
            customer = new Customer();
        }
        customer.setTel(tel);
        customer.setName(name);
        customer.setAddress1(deliveryAddress);
        customer.setAddress2(twonName);
        customer.setAddress3(streetName);
        customer.setZipCode(zipCode);
        customer.setEmail(email);
        // An empty fee becomes 0. Any other text goes through NumberParser.parseDouble.
        if (fee.isEmpty()) {
            customer.setDeliveryFee(0);
        } else {
            customer.setDeliveryFee(NumberParser.parseDouble(fee));
        }
    }

    /**
     * fill a form using customer information.
     */
    private void fillFormFromCustomer() {
        // Reads every field from customer, so customer must be set before the call.
        telInput.setText(customer.getTel());
        nameInput.setText(customer.getName());
        telCompleteInput.setText(customer.getAddress1());
        address2Input.setText(customer.getAddress2());
        address3Input.setText(customer.getAddress3());
        zipCodeInput.setText(customer.getZipCode());
        deliveryFeeInput.setText(NumberFormatter.formatInput(customer.getDeliveryFee()));
        emailInput.setText(customer.getEmail());

        // The time radio is shown in both modes.
        if (deliveryRadio.isChecked()) {
            deliveryPickupTimeRadio.setVisibility(View.VISIBLE);
        }

        if (pickupRadio.isChecked()) {
            // In pickup mode the radio is also relabelled and checked, and checking it fires the
            // radTime listener, which shows the date and time fields.
            deliveryPickupTimeRadio.setVisibility(View.VISIBLE);
            deliveryPickupTimeRadio.setText(R.string.lbPickupTime);
            deliveryPickupTimeRadio.setChecked(true);
            // Pickup hides the fee row, as the deliveryType listener in onCreate does.
            findViewById(R.id.deliveryFeeLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.deliveryFeeLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the city into address3, the street into address2 and the fee into the fee field.
     * Name, phone and address1 stay as typed. Expects a non-null entry.
     */
    private void fillFromZipcode(CustomerZipcode zipcode) {
        zipCodeInput.setText(zipcode.getZipCode());
        address3Input.setText(zipcode.getCityName());
        address2Input.setText(zipcode.getStreetName());
        deliveryFeeInput.setText(NumberFormatter.formatInput(zipcode.getDeliveryFee()));
    }

    private boolean validateDelivery() {

        // Phone, name and address1 are checked in that order after trimming. The first empty one
        // gets an error and focus, and the method returns false. A phone of "   " counts as empty.
        String phone = telInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String address = telCompleteInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            telInput.setError(getString(R.string.errorEmpty));
            telInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.errorEmpty));
            nameInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            telCompleteInput.setError(getString(R.string.errorEmpty));
            telCompleteInput.requestFocus();
            return false;
        }

        // Email is optional, but if given it must match ValidationPatterns.EMAIL.
        if (!TextUtils.isEmpty(email)) {
            if (!ValidationPatterns.EMAIL.matcher(email).matches()) {
                emailInput.setError(getString(R.string.errorEmailFormat));
                emailInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * validate Pickup form.
     *
     * @return true if form is validate.
     */
    private boolean validatePickup() {
        // Only the phone is required, and it is not trimmed, so a phone of only spaces passes here
        // although validateDelivery rejects it.
        String phone = telInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            telInput.setError(getString(R.string.errorEmpty));
            telInput.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected DeliveryPresenter createPresenter() {
        return new DeliveryPresenter(this);
    }

    public void showDeliveryData(TakeOrderDeliveryDto data) {

        // Stored first because the lookups and the incoming-number match below read it.
        takeOrderDeliveryDto = data;

        // Each autocomplete field gets its own list: phones, names, zip codes, cities for address3
        // and streets for address2.
        ArrayAdapter<String> phoneAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                takeOrderDeliveryDto.getPhoneList());
        telInput.setAdapter(phoneAdapter);

        ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                takeOrderDeliveryDto.getNameList());
        nameInput.setAdapter(nameAdapter);

        ArrayAdapter<String> zipAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                takeOrderDeliveryDto.getZipCodeList());
        zipCodeInput.setAdapter(zipAdapter);

        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                takeOrderDeliveryDto.getCityList());
        address3Input.setAdapter(cityAdapter);

        ArrayAdapter<String> streetAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                takeOrderDeliveryDto.getStreetList());
        address2Input.setAdapter(streetAdapter);

        // A customer found by the incoming number fills the whole form. When none matches, only
        // the phone is set and customer becomes null.
        if (incomingNumber != null) {
            telInput.setText(incomingNumber);
            customer = findCustomer(0, incomingNumber);
            if (customer != null) {
                fillFormFromCustomer();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 7 replaces the current order, so the next save reuses it
        // instead of building one.
        if (requestCode == 7
                && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            order = bundle.getParcelable("bundleOrder");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // phoneQuery and zipCodeQuery also send clicks here but have no case, so this switch
        // ignores them.
        switch (v.getId()) {
            case R.id.btnSave:
                saveOrder();
                break;
            case R.id.time:
                TimePickerHelper.showTimePicker(this, arriveTime, new TimePickerHelper.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String time) {
                        // The new time is rejected with a toast when isBefore reports the stored
                        // date with this time as earlier. Otherwise it is kept and shown in
                        // timeFormat.
                        if (TimeRangeUtil.isBefore(arriveDate, time)) {
                            Toast.makeText(OpOrderDeliveryCustomerActivity.this,
                                    R.string.errorTimeEarlier, Toast.LENGTH_LONG).show();
                        } else {
                            arriveTime = time;
                            timeText.setText(DateFormatter.formatTime(arriveTime, timeFormat));
                        }
                    }
                });
                break;
            case R.id.tv_date:
                DatePickerHelper.showDatePicker(this, arriveDate, new DatePickerHelper.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        // The same check as the time picker, pairing the new date with the stored
                        // time. An accepted date is shown in dateFormat.
                        if (TimeRangeUtil.isBefore(date, arriveTime)) {
                            Toast.makeText(OpOrderDeliveryCustomerActivity.this,
                                    R.string.errorTimeEarlier, Toast.LENGTH_LONG).show();
                        } else {
                            arriveDate = date;
                            dateText.setText(DateFormatter.format(arriveDate, dateFormat));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleDelivery);
        setContentView(R.layout.activity_op_order_take_delivery);
        receiptPrinterId = (int) new service.PrinterService(this).getPrinter(1, 1).getId();

        Intent i = getIntent();
        incomingNumber = i.getStringExtra("incomingNumber");
        // When the extra is absent this is null, and saveOrder builds a new order.
        order = i.getParcelableExtra("bundleOrder");

        // Defaults used by the pickers and by saveOrder until the user picks a date or time.
        arriveDate = DateUtil.getCurrentDate();
        arriveTime = DateUtil.currentTime();

        ImageView phoneQuery = (ImageView) findViewById(R.id.phoneQuery);
        telInput = (AutoCompleteTextView) findViewById(R.id.customerTel);

        ImageView zipCodeQuery = (ImageView) findViewById(R.id.zipcodeQuery);
        zipCodeInput = (AutoCompleteTextView) findViewById(R.id.customerZipCode);
        nameInput = (AutoCompleteTextView) findViewById(R.id.customerName);
        telCompleteInput = (EditText) findViewById(R.id.etAddress1);
        address2Input = (AutoCompleteTextView) findViewById(R.id.etAddress2);
        address3Input = (AutoCompleteTextView) findViewById(R.id.etAddress3);

        emailInput = (EditText) findViewById(R.id.customerEmail);
        noteInput = (EditText) findViewById(R.id.etNote);
        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.tv_date);

        deliveryFeeInput = (EditText) findViewById(R.id.customerDeliveryFee);
        // Caps the fee at 13 characters and at the decimal places in mDecimalPlace.
        deliveryFeeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), new
                DecimalInputFilter(mDecimalPlace)});

        RadioGroup radGroupTime = (RadioGroup) findViewById(R.id.radTime);
        RadioGroup deliveryGroup = (RadioGroup) findViewById(R.id.deliveryType);

        deliveryRadio = (RadioButton) findViewById(R.id.radDelivery);
        pickupRadio = (RadioButton) findViewById(R.id.radPickup);

        deliveryNowRadio = (RadioButton) findViewById(R.id.radDeliveryNow);
        deliveryPickupTimeRadio = (RadioButton) findViewById(R.id.radDeliveryPickupTime);

        Button saveBtn = (Button) findViewById(R.id.btnSave);

        phoneQuery.setOnClickListener(this);
        zipCodeQuery.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        timeText.setOnClickListener(this);
        dateText.setOnClickListener(this);

        telInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // When customers are searched by name the picked phone only fills the field.
                // Otherwise the matching customer is looked up and the whole form is filled.
                if (runtimeConfig.isDeliverySearchName()) {
                    // Only the text is set, leaving customer and the other fields unchanged.
                    telInput.setText((String) adapterView.getItemAtPosition(pos));
                } else {
                    customer = findCustomer(0, (String) adapterView.getItemAtPosition(pos));
                    fillFormFromCustomer();
                }
            }
        });

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // When customers are searched by name the picked name triggers a customer lookup
                // and form fill. Otherwise only the text is set.
                if (runtimeConfig.isDeliverySearchName()) {
                    customer = findCustomer(1, (String) adapterView.getItemAtPosition(pos));
                    fillFormFromCustomer();
                } else {
                    nameInput.setText((String) adapterView.getItemAtPosition(pos));
                }
            }
        });

        zipCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // The picked code is looked up and its city, street and fee are copied into the
                // form.
                CustomerZipcode zipcode = findZipcode((String) adapterView.getItemAtPosition(pos));
                fillFromZipcode(zipcode);
            }
        });

        address2Input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                address2Input.setText((String) adapterView.getItemAtPosition(pos));
            }
        });

        address3Input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                address3Input.setText((String) adapterView.getItemAtPosition(pos));
            }
        });

        // The specific-time radio shows the date and time fields with the current values. Any
        // other choice hides them.
        radGroupTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radDeliveryPickupTime) {
                    timeText.setText(DateFormatter.formatTime(arriveTime, timeFormat));
                    timeText.setVisibility(View.VISIBLE);

                    dateText.setText(DateFormatter.format(arriveDate, dateFormat));
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                }
            }
        });

        // Switching mode relabels the time radio and shows the fee row only for delivery.
        deliveryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radDelivery) {
                    deliveryPickupTimeRadio.setText(R.string.lbDeliveryTime);
                    findViewById(R.id.deliveryFeeLayout).setVisibility(View.VISIBLE);
                } else {
                    deliveryPickupTimeRadio.setText(R.string.lbPickupTime);
                    findViewById(R.id.deliveryFeeLayout).setVisibility(View.GONE);
                }
            }
        });

        // These defaults apply after the listeners are attached, so checking pickup here also runs
        // the deliveryGroup listener and hides the fee row.
        if (runtimeConfig.isDeliveryDefaultName()) {
            nameInput.setText(getString(R.string.lbNotApplicable));
        }
        if (runtimeConfig.isDeliveryDefaultPickup()) {
            pickupRadio.setChecked(true);
        }
        presenter.check();
        // A customer picked before a recreate is picked again, so the order keeps pointing at it.
        if (savedInstanceState != null) {
            for (Customer element : takeOrderDeliveryDto.getCustomerList()) {
                // Ids are compared. With no pick before the recreate the saved id is 0.
                if (element.getId() == savedInstanceState.getLong("customerId")) {
                    customer = element;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the customer id is saved, or 0 when there is none, for the restore in onCreate.
        outState.putLong("customerId", customer == null ? 0 : customer.getId());
    }
}
