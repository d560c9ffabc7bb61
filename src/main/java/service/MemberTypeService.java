package service;

import android.content.Context;
import android.database.Cursor;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.MemberType;

import java.util.ArrayList;
import java.util.List;

/** Reads the member types (customer categories) from the database. */
public class MemberTypeService {

    private final PosDatabase database;

    public MemberTypeService(Context context) {
        database = PosDatabase.getInstance(context);
    }

    /** All member types by id; empty when none is defined. */
    public List<MemberType> getMemberTypes() {
        List<MemberType> list = new ArrayList<>();
        try (Cursor c = database.getReadableDatabase().query("member_type", new String[] {"id", "name", "is_reward"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                MemberType type = new MemberType();
                type.setId(c.getInt(0));
                type.setName(c.getString(1));
                type.setIsReward(c.getInt(2) != 0);
                list.add(type);
            }
        }
        return list;
    }
}
