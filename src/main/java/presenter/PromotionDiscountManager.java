/*
 * Stores promotion discount schedules in the promotion_discount table and applies them to new
 * order lines. Each schedule is one row: its seven weekdays are packed into a string of 0s and 1s
 * from Sunday to Saturday, and its item id lists are stored as serialized text. The screen
 * constructor supports add, update and delete, each ending in showDiscounts. The context
 * constructor leaves view null, so only getAll and discountLine work with it.
 */
package presenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.IxvoVexActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.PromotionDiscount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.settings.AmountCalculator;
import app.settings.IdListSerializer;
import datetime.DateUtil;
import util.DateTimeUtil;

/** Keeps the promotion discount schedules; every change ends with the new list shown. */
public class PromotionDiscountManager {

    private final IxvoVexActivity view;
    private final SQLiteDatabase db;

    public PromotionDiscountManager(IxvoVexActivity view) {
        this.view = view;
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    /** For the order screens, which only read the schedules. */
    public PromotionDiscountManager(Context context) {
        this.view = null;
        this.db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * A new line of a discountable item gets the discount of the first enabled schedule whose
     * dates, days and times hold now and that names the item (type 3 by its discount items): a
     * percentage (type 1), an amount off each (0) or a fixed price (2), named by the schedule.
     */
    public void discountLine(Item item, OrderItem line) {
        // The first 10 characters are taken as the date and characters 11 to 15 as the time, so
        // the text must be at least 16 long.
        String now = DateUtil.now();
        String date = now.substring(0, 10);
        String time = now.substring(11, 16);
        // Calendar numbers Sunday 1 to Saturday 7, so day - 1 indexes the Sunday-first array
        // below, which matches the stored string.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Schedules are tried in id order and the first match wins, so an older schedule beats a
        // newer one on the same item.
        for (PromotionDiscount p : getAll()) {
            boolean[] days = {p.isSun(), p.isMon(), p.isTue(), p.isWed(), p.isThu(), p.isFri(), p.isSat()};
            List<Long> ids = p.getPromotionType() == 3 ? p.getItemDiscountIds() : p.getItemIds();
            // The discountable flag does not depend on the schedule, so a non-discountable item
            // never matches any schedule.
            if (item.isDiscountable() && p.isEnable() && ids.contains(item.getId()) && days[day - 1]
                    && DateTimeUtil.isInDateTimeRange(p.getStartDate(), p.getEndDate(), date)
                    && DateTimeUtil.isInTimeRange(p.getStartTime(), p.getEndTime(), time)) {
                // Worked numbers for price 4, quantity 3 and rate 1: type 0 takes 3 off (1 each).
                // Type 2 takes 12 - 3 = 9 off, leaving 1 each. Type 1 passes the total 12 and the
                // rate to calculateTax.
                double total = line.getPrice() * line.getQty();
                double each = p.getAmtRate() * line.getQty();
                if (p.getDiscountType() == 1) {
                    line.setDiscountAmt(AmountCalculator.calculateTax(total, p.getAmtRate(), false));
                } else {
                    line.setDiscountAmt(p.getDiscountType() == 0 ? each : AmountCalculator.subtract(total, each));
                }
                // Both names are set to the schedule's name.
                line.setDiscountableName(p.getName());
                line.setDiscountName(p.getName());
                return;
            }
        }
    }

    public List<PromotionDiscount> getAll() {
        List<PromotionDiscount> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, name, enable, customer_app, start_date, end_date, start_time, end_time,"
                + " discount_type, promotion_type, amt_rate, days, item_ids, item_discount_ids FROM promotion_discount"
                + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                PromotionDiscount p = new PromotionDiscount();
                p.setId(c.getLong(0));
                p.setName(c.getString(1));
                p.setEnable(c.getInt(2) != 0);
                p.setCustomerApp(c.getInt(3) != 0);
                p.setStartDate(c.getString(4));
                p.setEndDate(c.getString(5));
                p.setStartTime(c.getString(6));
                p.setEndTime(c.getString(7));
                p.setDiscountType(c.getInt(8));
                p.setPromotionType(c.getInt(9));
                p.setAmtRate(c.getDouble(10));
                // days must hold at least seven characters, and only '1' counts as set; position 0
                // is Sunday.
                String days = c.getString(11);
                p.setSun(days.charAt(0) == '1');
                p.setMon(days.charAt(1) == '1');
                p.setTue(days.charAt(2) == '1');
                p.setWed(days.charAt(3) == '1');
                p.setThu(days.charAt(4) == '1');
                p.setFri(days.charAt(5) == '1');
                p.setSat(days.charAt(6) == '1');
                p.setItemIds(IdListSerializer.deserialize(c.getString(12)));
                p.setItemDiscountIds(IdListSerializer.deserialize(c.getString(13)));
                list.add(p);
            }
        }
        return list;
    }

    public void add(PromotionDiscount p) {
        // insert returns the new row id, or -1 on failure. That id is stored on the schedule,
        // which is passed on as the selection.
        p.setId(db.insert("promotion_discount", null, values(p)));
        view.showDiscounts(getAll(), p);
    }

    public void update(PromotionDiscount p) {
        db.update("promotion_discount", values(p), "id = ?", new String[] {String.valueOf(p.getId())});
        view.showDiscounts(getAll(), p);
    }

    public void delete(PromotionDiscount p) {
        db.delete("promotion_discount", "id = ?", new String[] {String.valueOf(p.getId())});
        // After a delete nothing is selected.
        view.showDiscounts(getAll(), null);
    }

    private static ContentValues values(PromotionDiscount p) {
        ContentValues v = new ContentValues();
        v.put("name", p.getName());
        v.put("enable", p.isEnable() ? 1 : 0);
        v.put("customer_app", p.isCustomerApp() ? 1 : 0);
        v.put("start_date", p.getStartDate());
        v.put("end_date", p.getEndDate());
        v.put("start_time", p.getStartTime());
        v.put("end_time", p.getEndTime());
        v.put("discount_type", p.getDiscountType());
        v.put("promotion_type", p.getPromotionType());
        v.put("amt_rate", p.getAmtRate());
        // Packed Sunday first, the order getAll and discountLine read back. For example, Monday to
        // Friday only is 0111110.
        boolean[] days = {p.isSun(), p.isMon(), p.isTue(), p.isWed(), p.isThu(), p.isFri(), p.isSat()};
        StringBuilder text = new StringBuilder();
        for (boolean day : days) {
            text.append(day ? '1' : '0');
        }
        v.put("days", text.toString());
        v.put("item_ids", IdListSerializer.serialize(p.getItemIds()));
        v.put("item_discount_ids", IdListSerializer.serialize(p.getItemDiscountIds()));
        return v;
    }
}
