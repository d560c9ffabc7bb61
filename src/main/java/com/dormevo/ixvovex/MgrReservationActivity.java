package com.dormevo.ixvovex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.settings.SettingsStore;
import dialog.ConfirmDialog;

/** Reservations: each lasts the reservation time of the settings; add and remove them. */
public class MgrReservationActivity extends AppCompatActivity {

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private SQLiteDatabase db;
    private ListView listView;
    private final List<Long> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_list);
        setTitle(R.string.titleReservations);
        db = PosDatabase.getInstance(this).getWritableDatabase();
        listView = findViewById(R.id.lvList);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.msgDeleteReservation);
            dialog.setCallback(() -> {
                db.delete("reservation", "id = ?", new String[] {String.valueOf(ids.get(position))});
                load();
            });
            dialog.show();
        });
        findViewById(R.id.btnAdd).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.btnAdd).setOnClickListener(v -> showAddDialog());
        load();
    }

    private void load() {
        int minutes = new SettingsStore(this).getReservationTime();
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        List<String> rows = new ArrayList<>();
        ids.clear();
        try (Cursor c = db.rawQuery("SELECT id, name, tel, person_num, reserve_time, table_name FROM reservation"
                + " ORDER BY reserve_time", null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                String end = "";
                try {
                    end = format.format(new Date(format.parse(c.getString(4)).getTime() + minutes * 60000L)).substring(11);
                } catch (ParseException e) {
                    // a time typed in another form shows without its end
                }
                rows.add(c.getString(4) + "-" + end + "  " + c.getString(1) + " (" + c.getInt(3) + ")  "
                        + c.getString(2) + "  " + c.getString(5));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showAddDialog() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(32, 16, 32, 0);
        EditText name = field(form, R.string.lbName, InputType.TYPE_CLASS_TEXT);
        EditText tel = field(form, R.string.lbTel, InputType.TYPE_CLASS_PHONE);
        EditText persons = field(form, R.string.lbPersons, InputType.TYPE_CLASS_NUMBER);
        EditText time = field(form, R.string.lbReserveTime, InputType.TYPE_CLASS_DATETIME);
        EditText table = field(form, R.string.lbTableName, InputType.TYPE_CLASS_TEXT);
        time.setText(new SimpleDateFormat(FORMAT, Locale.US).format(new Date()));
        new AlertDialog.Builder(this).setTitle(R.string.titleReservations).setView(form)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (name.getText().length() == 0) {
                        return;
                    }
                    ContentValues v = new ContentValues();
                    v.put("name", name.getText().toString());
                    v.put("tel", tel.getText().toString());
                    v.put("person_num", util.NumberParser.parseInt(persons.getText().toString()));
                    v.put("reserve_time", time.getText().toString());
                    v.put("table_name", table.getText().toString());
                    db.insert("reservation", null, v);
                    load();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private EditText field(LinearLayout form, int hint, int inputType) {
        EditText text = new EditText(this);
        text.setHint(hint);
        text.setInputType(inputType);
        form.addView(text);
        return text;
    }
}
