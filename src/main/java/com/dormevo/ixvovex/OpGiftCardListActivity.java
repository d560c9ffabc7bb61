/*
 * Lists every gift card from the readable database as its number and formatted balance, ordered by
 * card number, and opens a dialog with the log of the card that is tapped. The ids list is filled
 * in the same loop and order as the displayed rows, so one list position indexes both, and showLog
 * relies on that to find the card. One PriceFormatter, built from the company's currency sign,
 * position and decimal places, formats both the list and the log.
 */
package com.dormevo.ixvovex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;

import java.util.ArrayList;
import java.util.List;

import common.PriceFormatter;

/** The gift cards with their balances; a tapped card shows its log of its sale, top-ups, payments and undone payments. */
public class OpGiftCardListActivity extends AppCompatActivity {

    /**
     * Card ids kept parallel to the rows of the list: index i holds the id of the i-th card shown.
     */
    private final List<Long> ids = new ArrayList<>();
    private SQLiteDatabase db;
    private PriceFormatter formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbGiftCard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db = POSApp.getInstance().getDatabase().getReadableDatabase();
        Company company = POSApp.getInstance().getCompany();
        formatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        List<String> rows = new ArrayList<>();
        // The try-with-resources closes the cursor even if a read fails, while db itself stays
        // open for showLog.
        try (Cursor c = db.rawQuery("SELECT id, card_number, balance FROM gift_card ORDER BY card_number", null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                rows.add(c.getString(1) + "   " + formatter.format(c.getDouble(2)));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The tapped row's own text becomes the dialog title, so the card number and balance head
        // its log.
        list.setOnItemClickListener((parent, view, position, id) -> showLog(position, rows.get(position)));
        setContentView(list);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void showLog(int position, String title) {
        List<String> rows = new ArrayList<>();
        // The card id is taken from ids at the tapped position and bound as a parameter; rows come
        // in id order, so the cursor's first row is the card's earliest entry.
        try (Cursor c = db.rawQuery("SELECT transaction_time, transaction_type, amount, balance, note FROM gift_card_log"
                + " WHERE gift_card_id = ? ORDER BY id", new String[] {String.valueOf(ids.get(position))})) {
            while (c.moveToNext()) {
                // A card's first line is its sale; an undone payment's line names itself.
                String type = c.getString(4) != null ? c.getString(4)
                        : getString(c.getInt(1) == 5 ? R.string.lbPay : c.isFirst() ? R.string.lbSale : R.string.menuTopUp);
                // Each row reads time, label, amount, then the balance after it. A stored note
                // replaces the label; without one, type 5 takes the pay label, the cursor's first
                // row the sale label and any other row the top-up label, so three note-less rows
                // of types other than 5 read sale, top-up, top-up.
                rows.add(c.getString(0) + "   " + type + "   " + formatter.format(c.getDouble(2))
                        + "   " + getString(R.string.lbBalanceM) + " " + formatter.format(c.getDouble(3)));
            }
        }
        // The items have no listener, so a tap on a row only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setItems(rows.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
