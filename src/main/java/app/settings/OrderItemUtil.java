/*
 * Prepares order lines for printing: merging identical lines, grouping by course, sorting by menu
 * sequence or kitchen settings, and picking card payments. The rest are small lookups over lists
 * of departments, locations and member types, plus the rule for which orders are kept only on
 * screen. Quantities and amounts are summed through AmountCalculator to avoid binary drift.
 */
package app.settings;

import android.text.TextUtils;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Department;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Order lines as the printed tickets and receipts list them. */
public class OrderItemUtil {

    /**
     * The lines with identical ones made one: same item, kitchen name, price, status, course,
     * remark and modifiers. Quantities, discounts and modifier quantities add up. The given lines
     * are left as they are.
     */
    public static List<OrderItem> combineItems(List<OrderItem> items) {
        // Each line is compared with every merged line so far, and the first match absorbs it; two
        // Coffee lines of quantity 1 and 2 give one line of 3.
        List<OrderItem> combined = new ArrayList<>();
        for (OrderItem item : items) {
            OrderItem same = null;
            for (OrderItem line : combined) {
                if (isSame(line, item)) {
                    same = line;
                    break;
                }
            }
            if (same == null) {
                // A clone is stored so that adding quantities later leaves the caller's line
                // untouched.
                combined.add(item.clone());
            } else {
                same.setQty(AmountCalculator.sum(new double[] {same.getQty(), item.getQty()}));
                same.setDiscountAmt(AmountCalculator.sum(new double[] {same.getDiscountAmt(), item.getDiscountAmt()}));
                // Modifiers are paired by position, which isSame makes sound: same count, and same
                // name, price and type at each index.
                for (int i = 0; i < same.getOrderModifiers().size(); i++) {
                    OrderModifier modifier = same.getOrderModifiers().get(i);
                    modifier.setQty(modifier.getQty() + item.getOrderModifiers().get(i).getQty());
                }
            }
        }
        return combined;
    }

    private static boolean isSame(OrderItem a, OrderItem b) {
        // Prices are compared exactly, and modifier order matters, so modifiers A then B do not
        // match B then A.
        if (!Objects.equals(a.getItemName(), b.getItemName()) || !Objects.equals(a.getKitchenItemName(), b.getKitchenItemName())
                || a.getPrice() != b.getPrice() || a.getStatus() != b.getStatus()
                || !Objects.equals(a.getCourseName(), b.getCourseName()) || !Objects.equals(a.getRemark(), b.getRemark())
                || a.getOrderModifiers().size() != b.getOrderModifiers().size()) {
            return false;
        }
        for (int i = 0; i < a.getOrderModifiers().size(); i++) {
            OrderModifier ma = a.getOrderModifiers().get(i);
            OrderModifier mb = b.getOrderModifiers().get(i);
            if (!Objects.equals(ma.getModifierName(), mb.getModifierName()) || ma.getPrice() != mb.getPrice()
                    || ma.getType() != mb.getType()) {
                return false;
            }
        }
        return true;
    }

    /** The lines course by course, the courses in the order they first appear. */
    public static List<OrderItem> groupByCourse(List<OrderItem> items) {
        Map<String, List<OrderItem>> courses = new LinkedHashMap<>();
        for (OrderItem item : items) {
            // A null course joins the empty-name group; lines in courses A, B, A come out A, A, B,
            // keeping their order within a course.
            String course = item.getCourseName() == null ? "" : item.getCourseName();
            courses.computeIfAbsent(course, k -> new ArrayList<>()).add(item);
        }
        List<OrderItem> grouped = new ArrayList<>();
        for (List<OrderItem> course : courses.values()) {
            grouped.addAll(course);
        }
        return grouped;
    }

    /** The lines by the items' menu sequence, the highest first, as the menu lists them. */
    public static List<OrderItem> sortBySequence(List<OrderItem> items) {
        List<OrderItem> sorted = new ArrayList<>(items);
        // List.sort is stable, so lines with equal sequence keep their given order.
        sorted.sort(Comparator.comparingInt(OrderItem::getSequence).reversed());
        return sorted;
    }

    /**
     * The lines in the kitchen's order as the settings ask: by category, and by menu sequence
     * within it; otherwise as they were ordered.
     */
    public static List<OrderItem> sortByKitchen(List<OrderItem> items) {
        // Settings are read afresh on every call.
        SettingsStore settings = new SettingsStore(POSApp.getInstance());
        List<OrderItem> sorted = settings.isKitchenItemSort() ? sortBySequence(items) : new ArrayList<>(items);
        // The category sort runs after the sequence sort and is stable, so sequence order survives
        // inside each category; categories go by ascending id.
        if (settings.isKitchenItemSortCategory()) {
            sorted.sort(Comparator.comparingLong(OrderItem::getCategoryId));
        }
        return sorted;
    }

    /** The payments made by card, those that carry an account's last digits. */
    public static List<OrderPayment> getCardPayments(List<OrderPayment> payments) {
        List<OrderPayment> cards = new ArrayList<>();
        for (OrderPayment payment : payments) {
            // TextUtils.isEmpty treats null and an empty string alike as no card.
            if (!TextUtils.isEmpty(payment.getAcntLast4())) {
                cards.add(payment);
            }
        }
        return cards;
    }

    /** The number of lines. */
    public static double countItems(List<OrderItem> items) {
        // Counts lines, not quantity; sumQty adds quantities, so lines of 2 and 3 give 2 lines but
        // 5 units.
        return items.size();
    }

    public static double sumQty(List<OrderItem> items) {
        double qty = 0;
        for (OrderItem item : items) {
            qty = AmountCalculator.sum(new double[] {qty, item.getQty()});
        }
        return qty;
    }

    /** The member type with the given id, or null. */
    public static MemberType findMemberType(List<MemberType> types, int id) {
        for (MemberType type : types) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public static String[] toNameArray(List<Department> departments) {
        String[] names = new String[departments.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = departments.get(i).getName();
        }
        return names;
    }

    public static String getDepartmentName(List<Department> departments, int id) {
        for (Department d : departments) {
            if (d.getId() == id) {
                return d.getName();
            }
        }
        // An unknown id gives an empty string, not null.
        return "";
    }

    public static String getLocationName(int id, List<Field> locations) {
        for (Field f : locations) {
            if (f.getId() == id) {
                return f.getName();
            }
        }
        return "";
    }

    /** Takes the line out of the list. */
    public static void removeItem(List<OrderItem> items, OrderItem item) {
        // List.remove(Object) removes only the first element equal to the line, by its equals.
        items.remove(item);
    }

    /**
     * Whether the order lives on this screen only until it is paid (quick service, refund list,
     * a paid order being paid again, a refund): changes are not stored on their own.
     */
    public static boolean isLocalOrder(int orderType, int status) {
        return orderType == 1 || orderType == 8 || status == 1 || status == 4;
    }

    /** Whether the payments of the order are only held on the screen, so Clear may drop them. */
    public static boolean isClearable(int orderType, int status) {
        // Uses exactly the rule of isLocalOrder.
        return isLocalOrder(orderType, status);
    }
}
