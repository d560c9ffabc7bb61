/*
 * Reads every stored customer and zip code and fills a delivery transfer object with them. It also
 * builds deduplicated suggestion lists, then hands everything to the screen in one call. Customer
 * rows feed the phone, name, city and street lists first. Zip code rows then add codes plus
 * further cities and streets. Each list therefore keeps first-seen order, with customers' values
 * ahead of zip code values.
 */
package presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.OpOrderDeliveryCustomerActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.CustomerZipcode;
import com.dormevo.pos.bean.TakeOrderDeliveryDto;

import data.ZipcodeRepository;

/** Presenter of the delivery customer screen: the stored customers and zip codes to complete from. */
public class DeliveryPresenter {

    private final OpOrderDeliveryCustomerActivity view;

    public DeliveryPresenter(OpOrderDeliveryCustomerActivity view) {
        this.view = view;
    }

    /** Loads the customers and zip codes, and the distinct phones, names, codes, cities and streets. */
    public void check() {
        SQLiteDatabase db = PosDatabase.getInstance(view).getReadableDatabase();
        TakeOrderDeliveryDto data = new TakeOrderDeliveryDto();
        // Rows are sorted by name, so names and phones reach their lists in that order. Columns
        // are read by position, so the select order must match the getter indexes.
        try (Cursor c = db.rawQuery("SELECT id, name, tel, address1, address2, address3, zip_code, email, delivery_fee,"
                + " member_type_id, reward_point FROM customer ORDER BY name", null)) {
            while (c.moveToNext()) {
                Customer customer = new Customer();
                customer.setId(c.getLong(0));
                customer.setName(c.getString(1));
                customer.setTel(c.getString(2));
                customer.setAddress1(c.getString(3));
                customer.setAddress2(c.getString(4));
                customer.setAddress3(c.getString(5));
                customer.setZipCode(c.getString(6));
                customer.setEmail(c.getString(7));
                customer.setDeliveryFee(c.getDouble(8));
                customer.setMemberTypeId(c.getInt(9));
                customer.setRewardPoint(c.getDouble(10));
                data.getCustomerList().add(customer);
                add(data.getPhoneList(), customer.getTel());
                add(data.getNameList(), customer.getName());
                // The customer's third address line serves as the city and the second as the
                // street, alongside the zip codes' city and street names below.
                add(data.getCityList(), customer.getAddress3());
                add(data.getStreetList(), customer.getAddress2());
            }
        }
        // Cities and streets already taken from customers are not added a second time.
        for (CustomerZipcode zipcode : new ZipcodeRepository(db).findAll()) {
            data.getCustomerZipcodeList().add(zipcode);
            add(data.getZipCodeList(), zipcode.getZipCode());
            add(data.getCityList(), zipcode.getCityName());
            add(data.getStreetList(), zipcode.getStreetName());
        }
        // The queries and this hand-off all run on the calling thread.
        view.showDeliveryData(data);
    }

    private static void add(java.util.List<String> list, String value) {
        // Null and empty values are dropped, and only the first copy of a value is kept. contains
        // scans the whole list, so each add costs time in proportion to the list's length.
        if (value != null && !value.isEmpty() && !list.contains(value)) {
            list.add(value);
        }
    }
}
