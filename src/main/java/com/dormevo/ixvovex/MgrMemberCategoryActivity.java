package com.dormevo.ixvovex;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.MemberType;

import java.util.ArrayList;
import java.util.List;

import service.MemberTypeService;

/** The member categories (member types). */
public class MgrMemberCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_list);
        setTitle(R.string.titleMemberCategories);
        List<String> rows = new ArrayList<>();
        for (MemberType type : new MemberTypeService(this).getMemberTypes()) {
            rows.add(type.getName());
        }
        ((ListView) findViewById(R.id.lvList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
