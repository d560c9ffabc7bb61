package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

/** The inventory menu of the full module: the vendors and the stock analysis with its export. */
public class IaMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.iaMenu)));
        listView.setOnItemClickListener((parent, row, position, id) -> startActivity(
                new Intent(this, position == 0 ? InventoryVendorActivity.class : IaOtherAnalysisActivity.class)));
    }
}
