package com.dormevo.ixvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class InventoryAnalysisTest {

    @Before
    public void seed() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        SQLiteDatabase db = POSApp.getInstance().getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO inventory_location (name) VALUES ('Back room')");
        db.execSQL("INSERT INTO inventory_vendor (company_name, phone) VALUES ('Acme', '5'), ('Best', '6')");
        db.execSQL("INSERT INTO inventory_item VALUES (1, 'Coffee', 1, 'Drinks', 4, 2.5), (2, 'Tea', 1, 'Drinks', 0, 1)");
    }

    private static IaOtherAnalysisActivity openAnalysis() {
        IaMainActivity menu = Robolectric.buildActivity(IaMainActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        IaOtherAnalysisActivity activity = Robolectric.buildActivity(IaOtherAnalysisActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void analysisHidesItemsOutOfStockAndExportsCsvByEmail() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putString("prefCompanyEmail", "boss@shop.com").commit();
        IaOtherAnalysisActivity activity = openAnalysis();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((CheckBox) activity.findViewById(R.id.cbZero)).setChecked(false);
        activity.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_export);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());
        new SettingsStore(activity).setExportFolder("content://folder");
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"boss@shop.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        File[] csv = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("Inventory_Analysis_"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertEquals("Name,Stock,Cost,Amount,Category,Location", lines.get(0));
        assertEquals("Coffee,4.0,2.5,10.0,Drinks,", lines.get(1));
        assertEquals(2, lines.size());
    }

    @Test
    public void vendorListIsFilteredBySearchText() {
        IaMainActivity menu = Robolectric.buildActivity(IaMainActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        InventoryVendorActivity activity = Robolectric.buildActivity(InventoryVendorActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.etSearch)).setText("6");
        activity.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Best", list.getAdapter().getItem(0).toString());
    }
}
