/*
 * Edits one customer record. It fills the form from a Customer, checks the input and copies it
 * back on save, and passes create, update, delete and reward-point adjustments to the
 * CustomerController taken from the host activity. The lifecycle fixes the order. onCreate reads
 * the Customer from the arguments, onCreateView wires the views, onActivityCreated binds the
 * customer and then asks the controller to load, and onResume reloads the zipcode list that drives
 * address autocomplete. populateMemberTypes fills the member-type spinner and creates the
 * MemberRewardLog that the reward dialog later fills in, so reward adjustment depends on it having
 * run. The customer, memberRewardLog and memberTypeName fields are shared state: the spinner and
 * dialog listeners write them, and saving and logging read them.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.CustomerZipcode;
import com.dormevo.pos.bean.MemberRewardLog;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.ixvovex.OpCustomerDetailActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;
import app.ixvovex.dialog.RewardAdjustDialog;
import dialog.ConfirmDialog;
import data.ZipcodeRepository;
import data.ZipcodeRepositoryProvider;
import e2.CustomerController;
import adapter.NamedArrayAdapter;
import util.NumberFormatter;
import util.NumberParser;
import util.ValidationPatterns;
import datetime.DateUtil;
import common.DecimalInputFilter;

import java.util.ArrayList;
import java.util.List;

public class CustomerEditFragment extends BaseFragment {

    private OpCustomerDetailActivity activity;
    private AutoCompleteTextView zipcodeInput;
    private EditText nameInput;
    private EditText address1Input;
    private EditText address2Input;
    private EditText address3Input;
    private EditText deliveryFeeInput;
    private EditText phoneInput;
    private EditText emailInput;
    private Button saveButton;
    private Button deleteButton;
    private Button adjustRewardButton;
    private TextView prepaidAmountView;
    private TextView rewardPointView;
    private TextView customerTypeLabel;
    private TableRow rewardRow;
    private TableRow storeRow;
    private TableRow memberTypeRow;
    private Spinner memberTypeSpinner;
    /**
     * Record being edited. It comes from the "bundleCustomer" argument, bindCustomer replaces it
     * with a new Customer when it is absent, and validateInput and the spinner and reward
     * listeners write back into it.
     */
    private Customer customer;
    private MemberType memberType;
    /**
     * Created afresh in populateMemberTypes and completed in the reward dialog callback before it
     * is passed to recordAdjustment.
     */
    private MemberRewardLog memberRewardLog;
    /**
     * Label of the member type currently selected in the spinner, copied into the reward log when
     * points are adjusted.
     */
    private String memberTypeName;
    private int selectedMemberTypeId;
    private CustomerController customerController;

    private ZipcodeRepository zipcodeRepository;
    /**
     * Loaded in onResume; it backs both the autocomplete list and findZipcode, so lookups reflect
     * the data as of the last resume.
     */
    private List<CustomerZipcode> zipcodes;
    private CustomerZipcode selectedZipcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_edit, container, false);

        nameInput = view.findViewById(R.id.etName);
        address1Input = view.findViewById(R.id.etAddress1);
        address2Input = view.findViewById(R.id.etAddress2);
        address3Input = view.findViewById(R.id.etAddress3);
        zipcodeInput = view.findViewById(R.id.atvZipCode);
        deliveryFeeInput = view.findViewById(R.id.etDeliveryFee);
        phoneInput = view.findViewById(R.id.etPhone);
        emailInput = view.findViewById(R.id.etEmail);
        memberTypeSpinner = view.findViewById(R.id.customerType);

        saveButton = view.findViewById(R.id.btnSave);
        deleteButton = view.findViewById(R.id.btnDelete);
        adjustRewardButton = view.findViewById(R.id.btnAdjustReward);
        prepaidAmountView = view.findViewById(R.id.tvStore);
        rewardPointView = view.findViewById(R.id.tvReward);
        rewardRow = view.findViewById(R.id.trReward);
        storeRow = view.findViewById(R.id.trStore);
        customerTypeLabel = view.findViewById(R.id.tvCustomerType);
        memberTypeRow = view.findViewById(R.id.trMemberType);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        adjustRewardButton.setOnClickListener(this);

        zipcodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds plain zipcode strings, so the picked text is mapped back to
                // its CustomerZipcode by exact match before the city, street and fee fields are
                // filled.
                String selectedZipCode = (String) parent.getItemAtPosition(position);
                selectedZipcode = findZipcode(selectedZipCode);
                fillZipcodeFields(selectedZipcode);
            }
        });

        // Limits the fee to 13 characters and to decimalPlaces digits after the point, the same
        // precision used when the fee is shown in bindCustomer and fillZipcodeFields.
        deliveryFeeInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(13),
                new DecimalInputFilter(decimalPlaces)
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Stays null when no argument is given; bindCustomer then substitutes a new Customer.
            customer = bundle.getParcelable("bundleCustomer");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the host is available to later callbacks; a host that is not an
        // OpCustomerDetailActivity fails here with ClassCastException.
        this.activity = (OpCustomerDetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cuetomer_detail, menu);

        //hide history if it is a new customer or has no history permission
        if (customer.getId() == 0 || !permissions.hasPermission(1012, 1)) {
            menu.removeItem(R.id.menu_history);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history) {
            activity.showOrderFragment();
        }
        // The history item is handled here but still passed to super, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.phoneQuery:
                try {
                    // Started from the activity with request code 2, so the picked contact is
                    // delivered to the activity's onActivityResult rather than this fragment's.
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.msgSupportFeatureFail, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSave:
                // validateInput copies the form into customer only when every check passes. A
                // positive id means an existing record, which is updated together with the
                // displayed reward point text; any other id creates a new record.
                if (validateInput()) {
                    if (customer.getId() > 0) {
                        String rewardPoint = rewardPointView.getText().toString();
                        customerController.update(customer, rewardPoint);
                    } else {
                        customerController.create(customer);
                    }
                }
                break;

            case R.id.btnDelete:
                // Deletion runs only from the confirm callback and uses the id of the current
                // customer at that moment.
                ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setMessage(R.string.msgConfirmDelete);
                confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        customerController.delete(customer.getId());
                    }
                });
                confirmDialog.show();
                break;

            case R.id.btnAdjustReward:
                showRewardAdjustDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the reward dialog for the current customer; on confirm the change is logged and the
     * new total is shown. It relies on memberRewardLog having been created by populateMemberTypes.
     */
    private void showRewardAdjustDialog() {
        RewardAdjustDialog rewardAdjustDialog = new RewardAdjustDialog(activity, customer);
        rewardAdjustDialog.setTitle(getString(R.string.lbRewardAdjust));
        rewardAdjustDialog.setRewardAdjustListener(new RewardAdjustDialog.RewardAdjustListener() {

            @Override
            public void onAdjusted(double newReward, String reason) {
                //set reward history, reward, operation and operator
                memberRewardLog.setRewardPoint(newReward - customer.getRewardPoint());

                customer.setRewardPoint(newReward);
                memberRewardLog.setCustomerPhone(customer.getTel());
                rewardPointView.setText(NumberFormatter.format(newReward, 2));
                memberRewardLog.setOperationTime(DateUtil.now());

                memberRewardLog.setCustomerId(customer.getId());
                memberRewardLog.setCustomerName(customer.getName());
                memberRewardLog.setMemberTypeName(memberTypeName);
                memberRewardLog.setOperation(getString(R.string.lbRewardAdjust));
                memberRewardLog.setOperator(activity.getLoginUser().getAccount());
                memberRewardLog.setNotes(reason);
                memberRewardLog.setRemainingRewardPoint(newReward);
                customerController.recordAdjustment(customer, memberRewardLog);
            }
        });
        rewardAdjustDialog.show();
    }

    /**
     * Shows or hides the action buttons by permission and copies the customer's values into the
     * form; a null argument creates a new Customer and hides delete. The permission checks run
     * after the null branch, so they can hide the delete button that branch just showed.
     */
    public void bindCustomer(Customer customer) {
        if (customer == null) {
            this.customer = new Customer();
            //hide delete button
            deleteButton.setVisibility(View.GONE);
        } else {
            //show delete button
            deleteButton.setVisibility(View.VISIBLE);
        }

        if (!permissions.hasPermission(1010, 2)) {
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        if (permissions.isRestricted(11201)) {
            memberTypeRow.setVisibility(View.GONE);
            rewardRow.setVisibility(View.GONE);
        }

        if (!permissions.hasPermission(1010, 4)) {
            adjustRewardButton.setVisibility(View.GONE);
        }

        //update field values
        nameInput.setText(this.customer.getName());
        address1Input.setText(this.customer.getAddress1());
        address2Input.setText(this.customer.getAddress2());
        address3Input.setText(this.customer.getAddress3());
        zipcodeInput.setText(this.customer.getZipCode());
        // The fee is shown with decimalPlaces digits, while reward points below always use two.
        deliveryFeeInput.setText(NumberFormatter.format(this.customer.getDeliveryFee(), decimalPlaces));
        phoneInput.setText(this.customer.getTel());
        emailInput.setText(this.customer.getEmail());
        memberTypeSpinner.setSelection(this.customer.getMemberTypeId());
        prepaidAmountView.setText(priceFormatter.format(this.customer.getPrepaidAmount()));
        rewardPointView.setText(NumberFormatter.format(this.customer.getRewardPoint(), 2));
    }

    /**
     * Builds parallel label and id arrays with a leading not-member entry (id 0), so spinner
     * position p maps to memberTypes.get(p - 1). For types with ids 5 and 9, ids is {0, 5, 9}, and
     * a customer with member type 9 starts at position 2.
     */
    public void populateMemberTypes(List<MemberType> memberTypes) {

        String[] labels = new String[memberTypes.size() + 1];
        int[] ids = new int[labels.length];
        labels[0] = getString(R.string.lbNotMember);
        ids[0] = 0;
        // Created before any branch so the reward dialog has a log object even when there are no
        // member types.
        memberRewardLog = new MemberRewardLog();
        if (memberTypes.size() > 0) {
            int i = 1;
            for (MemberType t : memberTypes) {
                labels[i] = t.getName();
                ids[i] = t.getId();
                i++;
            }
            memberTypeSpinner.setAdapter(new NamedArrayAdapter(activity, labels));
            // Selects the entry that matches the customer's member type. If none matches, the
            // spinner keeps its default position and memberTypeName is left as it was.
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] == customer.getMemberTypeId()) {
                    memberTypeSpinner.setSelection(j);
                    memberRewardLog.setCustomerName(labels[j]);
                    memberTypeName = labels[j];
                    break;
                }
            }
            memberTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // set customer type
                    selectedMemberTypeId = ids[position];
                    // Each selection updates the customer's member type and the type name used for
                    // reward logs.
                    memberRewardLog.setCustomerName(labels[position]);
                    memberTypeName = labels[position];
                    customer.setMemberTypeId(selectedMemberTypeId);
                    // The prepaid and reward rows show only for a saved customer (positive id)
                    // whose chosen member type has those flags; the not-member entry and unsaved
                    // customers hide both rows.
                    if (customer.getId() > 0) {
                        if (position > 0) {
                            memberType = memberTypes.get(position - 1);
                            if (memberType.getIsPrepaid()) {
                                storeRow.setVisibility(View.VISIBLE);
                            } else {
                                storeRow.setVisibility(View.GONE);
                            }
                            if (memberType.getIsReward()) {
                                rewardRow.setVisibility(View.VISIBLE);
                            } else {
                                rewardRow.setVisibility(View.GONE);
                            }
                        } else {
                            storeRow.setVisibility(View.GONE);
                            rewardRow.setVisibility(View.GONE);
                        }
                    } else {
                        storeRow.setVisibility(View.GONE);
                        rewardRow.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

        } else {
            // With no member types the spinner and its label are hidden, and the log's name falls
            // back to the not-member label.
            memberTypeSpinner.setVisibility(View.GONE);
            customerTypeLabel.setVisibility(View.GONE);
            memberRewardLog.setCustomerName(labels[0]);
        }
        // Repeats the edit-permission check from bindCustomer, so save and delete stay hidden
        // whichever of the two methods runs last.
        if (!permissions.hasPermission(1010, 2)) {
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Validate input.
     *
     * @return true if valid
     */
    private boolean validateInput() {
        //name and telephone
        String name = nameInput.getText().toString().trim();
        String telStr = phoneInput.getText().toString().trim();
        // Phone is checked before name, so when both are empty only the phone field gets the error
        // and focus.
        if (TextUtils.isEmpty(telStr)) {
            phoneInput.setError(getString(R.string.errorEmpty));
            phoneInput.requestFocus();
            return false;
        } else {
            phoneInput.setError(null);
        }

        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.errorEmpty));
            nameInput.requestFocus();
            return false;
        } else {
            nameInput.setError(null);
        }

        //telephone must be unique
        for (Customer c : activity.getCustomers()) {
            // Rejects a phone number already used by another customer; the record's own entry
            // passes because the ids match. Each entry that does not match clears the phone error
            // again.
            if (c.getTel() != null && c.getTel().equals(telStr) && c.getId() != this.customer.getId()) {
                phoneInput.setError(getString(R.string.errorTelExist));
                phoneInput.requestFocus();
                return false;
            } else {
                phoneInput.setError(null);
            }
        }

        //email
        String email = emailInput.getText().toString();
        // Email is optional and is checked against the pattern only when non-empty.
        if (!TextUtils.isEmpty(email)) {
            if (!ValidationPatterns.EMAIL.matcher(email).matches()) {
                emailInput.setError(getString(R.string.errorEmailFormat));
                emailInput.requestFocus();
                return false;
            }
        }
        emailInput.setError(null);

        //other fields
        String address1 = address1Input.getText().toString();
        String address2 = address2Input.getText().toString();
        String address3 = address3Input.getText().toString();
        String zipCode = zipcodeInput.getText().toString();
        String deliveryFeeStr = deliveryFeeInput.getText().toString();

        //set values
        customer.setName(name);
        // The form reaches customer only here, after every check has passed, so a rejected save
        // leaves the record unchanged. Name and phone are trimmed, while addresses, zipcode and
        // email are kept as typed.
        customer.setAddress1(address1);
        customer.setAddress2(address2);
        customer.setAddress3(address3);
        customer.setZipCode(zipCode);
        customer.setDeliveryFee(NumberParser.parseDouble(deliveryFeeStr));
        customer.setTel(telStr);
        customer.setEmail(email);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindCustomer runs first so customer is non-null before anything else uses it, and load
        // is called only once customerController has been set.
        bindCustomer(customer);
        customerController = activity.getPresenter();
        customerController.load();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load zipcodes from repository
        zipcodeRepository = new ZipcodeRepositoryProvider().get();
        zipcodes = zipcodeRepository.findAll();

        // Create list of zipcodes
        List<String> zipcodeList = new ArrayList<>();
        for (CustomerZipcode zipcode : zipcodes) {
            zipcodeList.add(zipcode.getZipCode());
        }

        // Set a new adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_list_item_1, zipcodeList);

        zipcodeInput.setAdapter(adapter);
    }

    /**
     * Scans in order for the first entry whose code equals the text exactly, and returns null when
     * none matches.
     */
    private CustomerZipcode findZipcode(String zipcode) {
        for (CustomerZipcode customerZipcode : zipcodes) {
            if (customerZipcode.getZipCode().equals(zipcode)) {
                return customerZipcode;
            }
        }
        return null;
    }

    /**
     * Puts the city into the third address line and the street into the second, and replaces the
     * delivery fee with the zipcode's fee.
     */
    private void fillZipcodeFields(CustomerZipcode selectedZipcode) {
        zipcodeInput.setText(selectedZipcode.getZipCode());
        address3Input.setText(selectedZipcode.getCityName());
        address2Input.setText(selectedZipcode.getStreetName());
        deliveryFeeInput.setText(NumberFormatter.format(selectedZipcode.getDeliveryFee(), decimalPlaces));
    }

}
