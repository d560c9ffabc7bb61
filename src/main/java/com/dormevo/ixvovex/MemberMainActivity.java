package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Parcelable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Customer;

import service.CustomerService;

import java.util.ArrayList;
import java.util.List;

/** The customer manager: the customers found by name or phone; one opens in OpCustomerDetailActivity, Add makes a new one. */
public class MemberMainActivity extends AppCompatActivity {

    private EditText searchInput;
    private ListView customerList;
    private List<Customer> customers = new ArrayList<>();
    private final List<Customer> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prefCustomerTitle);
        setContentView(R.layout.activity_member_main);
        searchInput = findViewById(R.id.etSearch);
        customerList = findViewById(R.id.lvCustomers);
        customerList.setEmptyView(findViewById(R.id.emptyView));
        customerList.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, OpCustomerDetailActivity.class).putExtra("bundleCustomer", (Parcelable) shown.get(position))));
        findViewById(R.id.btnAdd).setOnClickListener(v -> startActivity(new Intent(this, OpCustomerDetailActivity.class)));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        customers = new CustomerService(this).getCustomers();
        refresh();
    }

    /** The customers whose name or phone holds the search text. */
    private void refresh() {
        String query = searchInput.getText().toString().trim().toLowerCase();
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Customer c : customers) {
            String name = c.getName() == null ? "" : c.getName();
            String tel = c.getTel() == null ? "" : c.getTel();
            if (name.toLowerCase().contains(query) || tel.contains(query)) {
                shown.add(c);
                rows.add(name + "   " + tel);
            }
        }
        customerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
