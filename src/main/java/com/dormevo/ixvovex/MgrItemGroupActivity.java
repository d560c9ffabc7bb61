package com.dormevo.ixvovex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.NumberFormatter;
import util.NumberParser;

/**
 * The modifier groups with their modifiers (name and price), or with "kitchenNote" the kitchen
 * note groups with their notes: each group followed by its entries. Tapping a row renames or
 * deletes it (a group with its entries); the buttons add a group or an entry.
 */
public class MgrItemGroupActivity extends AppCompatActivity {

    private SQLiteDatabase db;
    private boolean kitchenNote;
    private String groupTable;
    private String entryTable;
    private ListView listView;
    private final List<ContentValues> rows = new ArrayList<>();
    private final List<ContentValues> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_expense);
        kitchenNote = getIntent().getBooleanExtra("kitchenNote", false);
        setTitle(kitchenNote ? R.string.prefSelectKitchenNoteGroup : R.string.prefSelectModifierGroup);
        groupTable = kitchenNote ? "kitchen_note_group" : "modifier_group";
        entryTable = kitchenNote ? "kitchen_note" : "modifier";
        db = PosDatabase.getInstance(this).getWritableDatabase();
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setOnItemClickListener((parent, view, position, id) -> edit(rows.get(position)));
        Button addGroup = findViewById(R.id.btnAddCategory);
        addGroup.setText(R.string.btnAddGroup);
        addGroup.setOnClickListener(v -> edit(new ContentValues()));
        Button addEntry = findViewById(R.id.btnAddItem);
        addEntry.setText(kitchenNote ? R.string.btnAddNote : R.string.btnAddModifier);
        addEntry.setOnClickListener(v -> {
            ContentValues entry = new ContentValues();
            entry.put("group_id", groups.get(0).getAsLong("id"));
            edit(entry);
        });
        load();
    }

    /** The groups of a table (modifier_group, kitchen_note_group) by id, in their order. */
    public static Map<Integer, String> loadGroups(SQLiteDatabase db, String table) {
        Map<Integer, String> groups = new LinkedHashMap<>();
        try (Cursor c = db.rawQuery("SELECT id, name FROM " + table + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                groups.put(c.getInt(0), c.getString(1));
            }
        }
        return groups;
    }

    private void load() {
        rows.clear();
        groups.clear();
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + groupTable + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                ContentValues group = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, group);
                groups.add(group);
                rows.add(group);
                names.add(group.getAsString("name"));
                try (Cursor e = db.rawQuery("SELECT * FROM " + entryTable + " WHERE group_id = ? ORDER BY id",
                        new String[] {group.getAsString("id")})) {
                    while (e.moveToNext()) {
                        ContentValues entry = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(e, entry);
                        rows.add(entry);
                        names.add("      " + entry.getAsString("name")
                                + (kitchenNote ? "" : "  " + NumberFormatter.format(entry.getAsDouble("price"), 2)));
                    }
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.btnAddItem).setEnabled(!groups.isEmpty());
    }

    /** Edits a group, or an entry (a row with a group id) with its group; a stored row can be deleted. */
    private void edit(ContentValues row) {
        boolean entry = row.containsKey("group_id");
        String table = entry ? entryTable : groupTable;
        View form = getLayoutInflater().inflate(R.layout.dialog_item_group, null);
        Spinner group = form.findViewById(R.id.spGroup);
        EditText name = form.findViewById(R.id.etName);
        EditText price = form.findViewById(R.id.etPrice);
        List<String> groupNames = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < groups.size(); i++) {
            groupNames.add(groups.get(i).getAsString("name"));
            if (groups.get(i).getAsLong("id").equals(row.getAsLong("group_id"))) {
                selected = i;
            }
        }
        group.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, groupNames));
        group.setSelection(selected);
        group.setVisibility(entry ? View.VISIBLE : View.GONE);
        price.setVisibility(entry && !kitchenNote ? View.VISIBLE : View.GONE);
        name.setText(row.getAsString("name"));
        price.setText(row.containsKey("price") ? NumberFormatter.format(row.getAsDouble("price"), 2) : "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(form)
                .setTitle(!entry ? R.string.lbGroup : kitchenNote ? R.string.lbNote : R.string.titleModifier)
                .setPositiveButton(R.string.btnSave, (d, w) -> {
                    if (name.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    row.put("name", name.getText().toString().trim());
                    if (entry) {
                        row.put("group_id", groups.get(group.getSelectedItemPosition()).getAsLong("id"));
                    }
                    if (entry && !kitchenNote) {
                        row.put("price", NumberParser.parseDouble(price.getText().toString()));
                    }
                    if (row.containsKey("id")) {
                        db.update(table, row, "id = ?", new String[] {row.getAsString("id")});
                    } else {
                        db.insert(table, null, row);
                    }
                    load();
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (row.containsKey("id")) {
            builder.setNeutralButton(R.string.btnDelete, (d, w) -> {
                String[] id = {row.getAsString("id")};
                if (!entry) {
                    db.delete(entryTable, "group_id = ?", id);
                }
                db.delete(table, "id = ?", id);
                load();
            });
        }
        builder.show();
    }
}
