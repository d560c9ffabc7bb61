/*
 * Creates or edits an inventory vendor through a form dialog. The constructor fills the fields
 * from an existing vendor, or starts a blank vendor and hides delete. On save, validateInput
 * checks the required fields, the email format and company-name uniqueness against the given list.
 * fillVendor then copies the text into the vendor object, which is passed to the inherited
 * listener before the dialog closes.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.server.R;

import util.ValidationPatterns;

import java.util.List;
import java.util.regex.Matcher;

public class InventoryVendorDialog extends FormDialog {

    private final EditText contactEdit;
    private final EditText companyEdit;
    private final EditText phoneEdit;
    private final EditText emailEdit;
    private final EditText addressEdit;

    /**
     * Other vendors, scanned only for duplicate company names when saving.
     */
    private final List<InventoryVendor> vendors;
    /**
     * Edited in place and handed to the listener; replaced by a new instance when none is passed
     * in.
     */
    private InventoryVendor vendor;

    /**
     *
     * @param context Context context to use
     * @param invVendor        Vendor vendor
     * @param vendorList all vendors
     */
    public InventoryVendorDialog(Context context, InventoryVendor invVendor,
                                 List<InventoryVendor> vendorList) {
        super(context, R.layout.dialog_inventory_vendor);

        this.vendors = vendorList;
        setTitle(R.string.pmInventoryVendor);
        this.vendor = invVendor;

        contactEdit = (EditText) findViewById(R.id.etVendorContact);
        companyEdit = (EditText) findViewById(R.id.etVendorCompany);
        phoneEdit = (EditText) findViewById(R.id.etVendorPhone);
        emailEdit = (EditText) findViewById(R.id.etVendorEmail);
        addressEdit = (EditText) findViewById(R.id.etVendorAddress);

        // A new vendor has nothing to delete, so the delete button is hidden.
        if (vendor == null) {
            vendor = new InventoryVendor();
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            contactEdit.setText(invVendor.getContactPerson());
            companyEdit.setText(invVendor.getCompanyName());
            phoneEdit.setText(invVendor.getPhone());
            emailEdit.setText(invVendor.getEmail());
            addressEdit.setText(invVendor.getAddress());
        }
    }

    /**
     * Copies the text exactly as typed, without trimming. It is called only after validation
     * passes.
     */
    private void fillVendor() {
        vendor.setContactPerson(contactEdit.getText().toString());
        vendor.setAddress(addressEdit.getText().toString());
        vendor.setCompanyName(companyEdit.getText().toString());
        vendor.setEmail(emailEdit.getText().toString());
        vendor.setPhone(phoneEdit.getText().toString());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one field shows
     * an error at a time.
     */
    private boolean validateInput() {
        if(TextUtils.isEmpty(companyEdit.getText().toString())){
            companyEdit.setError(context.getString(R.string.errorEmpty));
            return false;
        }
        if(TextUtils.isEmpty(contactEdit.getText().toString())){
            contactEdit.setError(context.getString(R.string.errorEmpty));
            return false;
        }
        if(TextUtils.isEmpty(phoneEdit.getText().toString())){
            phoneEdit.setError(context.getString(R.string.errorEmpty));
            return false;
        }
        Matcher emailMatcher = ValidationPatterns.EMAIL.matcher(emailEdit.getText().toString());
        if (!emailMatcher.matches()) {
            emailEdit.setError(context.getString(R.string.errorEmailFormat));
            return false;
        }

        // check the name whether has been exist
        String companyName = companyEdit.getText().toString();
        // Skipping the scan when the name is unchanged keeps an edited vendor from matching its
        // own entry. The comparison is exact and case-sensitive, so 'Acme' and 'acme' both pass.
        if (!companyName.equals(vendor.getCompanyName())) {
            for (InventoryVendor vendor2 : vendors) {
                if (vendor2.getCompanyName().equals(companyName)) {
                    companyEdit.setError(context.getString(R.string.errorRepeat));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            if (validateInput()) {
                // With no listener set, a valid save neither updates the vendor nor closes the
                // dialog.
                if (listener != null) {
                    fillVendor();
                    listener.onSave(vendor);
                    dismiss();
                }
            }
        }
        // Runs for every click, save included, so the base class still handles its own buttons.
        super.onClick(view);
    }
}
