package com.dormevo.ixvovex;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.MemberType;

import app.ixvovex.dialog.MemberTypeDialog;
import dialog.ConfirmDialog;
import service.MemberTypeService;

import java.util.ArrayList;
import java.util.List;

/** The member categories (member types): add, edit and delete. */
public class MgrMemberCategoryActivity extends AppCompatActivity {

    private MemberTypeService service;
    private List<MemberType> types;
    private ListView typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleMemberCategory);
        setContentView(R.layout.activity_mgr_member_category);
        service = new MemberTypeService(this);
        typeList = findViewById(R.id.lvMemberTypes);
        typeList.setOnItemClickListener((parent, view, position, id) -> edit(types.get(position)));
        findViewById(R.id.btnAdd).setOnClickListener(v -> edit(new MemberType()));
        load();
    }

    private void load() {
        types = service.getMemberTypes();
        List<String> rows = new ArrayList<>();
        for (MemberType type : types) {
            String flags = (type.getIsReward() ? getString(R.string.lbReward) : "")
                    + (type.getIsReward() && type.getIsPrepaid() ? ", " : "")
                    + (type.getIsPrepaid() ? getString(R.string.lbPrepaid) : "");
            rows.add(type.getName() + (flags.isEmpty() ? "" : "  (" + flags + ")"));
        }
        typeList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void edit(MemberType type) {
        MemberTypeDialog dialog = new MemberTypeDialog(this, type);
        dialog.setSaveListener(result -> {
            if (!TextUtils.isEmpty(result.getName())) {
                service.save(result);
            }
            load();
        });
        dialog.setDeleteListener(() -> {
            ConfirmDialog confirm = new ConfirmDialog(this);
            confirm.setMessage(R.string.msgConfirmDelete);
            confirm.setCallback(() -> {
                service.delete(type.getId());
                load();
            });
            confirm.show();
        });
        dialog.show();
    }
}
