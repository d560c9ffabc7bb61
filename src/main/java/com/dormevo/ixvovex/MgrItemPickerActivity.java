package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;

import java.util.ArrayList;
import java.util.List;

import app.settings.IdListSerializer;
import presenter.ItemPresenter;

/**
 * Ticks items; the ids under "bundleItemPicker" come ticked, and OK returns the ticked items under
 * the same key.
 */
public class MgrItemPickerActivity extends AppCompatActivity {

    private final ArrayList<Item> items = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_picker);
        setTitle(R.string.lbChooseItem);
        List<String> names = new ArrayList<>();
        for (Category c : ItemPresenter.loadCategories(PosDatabase.getInstance(this).getReadableDatabase())) {
            for (Item item : c.getItemList()) {
                items.add(item);
                names.add(item.getName());
            }
        }
        listView = findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        if (savedInstanceState == null) {
            List<Long> chosen = IdListSerializer.deserialize(getIntent().getStringExtra("bundleItemPicker"));
            for (int i = 0; i < items.size(); i++) {
                listView.setItemChecked(i, chosen.contains(items.get(i).getId()));
            }
        }
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            ArrayList<Item> checked = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (listView.isItemChecked(i)) {
                    checked.add(items.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("bundleItemPicker", checked));
            finish();
        });
    }
}
