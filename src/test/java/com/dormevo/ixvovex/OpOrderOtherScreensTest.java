package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The takeout, quick-service, retail and delivery order screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderOtherScreensTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        POSApp.getInstance().setCurrentUser(new User());
        POSApp.getInstance().getCurrentUser().setAccount("admin");
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5, "bar_code1", "111");
        insert("item", "category_id", drinks, "name", "Tea", "price", 2.0, "bar_code1", "222");
        insert("dining_table", "table_group_id", 1, "name", "T1");
    }

    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insert(table, null, v);
    }

    private String text(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Order order) {
        Intent intent = new Intent(POSApp.getInstance(), screen).putExtra("bundleOrder", (Parcelable) order);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static void item(Activity activity, int position) {
        for (int id : new int[] {R.id.gridview_category, R.id.gridview_item}) {
            RecyclerView view = activity.findViewById(id);
            view.measure(1 << 30 | 1200, 1 << 30 | 800);
            view.layout(0, 0, 1200, 800);
            view.findViewHolderForAdapterPosition(id == R.id.gridview_item ? position : 0).itemView.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Chooses an entry of the screen's "more" popup. */
    private static void menu(Activity activity, int button, int id) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void takeoutOrderIsSentThenMovedToDineInAtATable() {
        Order order = new Order();
        order.setOrderType(1);
        OpOrderTakeoutActivity activity = start(OpOrderTakeoutActivity.class, order);
        item(activity, 0);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("1", text("SELECT COUNT(*) FROM order_item i JOIN orders o ON o.id = i.order_id WHERE o.order_type = 1"));

        item(activity, 1);
        menu(activity, R.id.menu_more, R.id.menuDineIn);
        pick(0);
        assertEquals("T1", activity.getTitle().toString());
        assertEquals("0 T1 2", text("SELECT order_type || ' ' || table_name || ' ' || COUNT(*) FROM orders o"
                + " JOIN order_item i ON o.id = i.order_id"));
    }
}
