package com.dormevo.ixvovex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks items: the ids in "bundleItemPicker" come checked; Save returns the whole selection as
 * items under the same key.
 */
public class MgrItemPickerActivity extends AppCompatActivity {

    private final List<Item> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_role_rights);
        setTitle(R.string.titleItemPicker);
        String given = getIntent().getStringExtra("bundleItemPicker");
        List<String> chosen = Arrays.asList(given == null ? new String[0] : given.split(","));
        List<String> names = new ArrayList<>();
        try (Cursor c = PosDatabase.getInstance(this).getReadableDatabase()
                .rawQuery("SELECT id, name FROM item ORDER BY name", null)) {
            while (c.moveToNext()) {
                Item item = new Item();
                item.setId(c.getLong(0));
                item.setName(c.getString(1));
                items.add(item);
                names.add(item.getName());
            }
        }
        ListView listView = findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < items.size(); i++) {
            listView.setItemChecked(i, chosen.contains(String.valueOf(items.get(i).getId())));
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            ArrayList<Item> picked = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    picked.add(items.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("bundleItemPicker", picked));
            finish();
        });
    }
}
