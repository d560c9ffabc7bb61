/*
 * Reads and edits the member_type table. Deleting a type also detaches the customers that used it.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.MemberType;

import java.util.ArrayList;
import java.util.List;

/** Reads the member types (customer categories) from the database. */
public class MemberTypeService {

    /**
     * Holds the database helper rather than one handle, so each call asks it for a readable or
     * writable database.
     */
    private final PosDatabase database;

    public MemberTypeService(Context context) {
        database = PosDatabase.getInstance(context);
    }

    /** All member types by id; empty when none is defined. */
    public List<MemberType> getMemberTypes() {
        List<MemberType> list = new ArrayList<>();
        try (Cursor c = database.getReadableDatabase().query("member_type", new String[] {"id", "name", "is_reward", "is_prepaid"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                MemberType type = new MemberType();
                type.setId(c.getInt(0));
                type.setName(c.getString(1));
                // Both flags are stored as 0 or 1, and any nonzero value reads as true.
                type.setIsReward(c.getInt(2) != 0);
                type.setIsPrepaid(c.getInt(3) != 0);
                list.add(type);
            }
        }
        return list;
    }

    /** Adds the type (id 0) or updates it. */
    public void save(MemberType type) {
        ContentValues values = new ContentValues();
        values.put("name", type.getName());
        values.put("is_reward", type.getIsReward() ? 1 : 0);
        values.put("is_prepaid", type.getIsPrepaid() ? 1 : 0);
        if (type.getId() == 0) {
            // insert returns a long row id, which is cast to int for the bean.
            type.setId((int) database.getWritableDatabase().insert("member_type", null, values));
        } else {
            database.getWritableDatabase().update("member_type", values, "id = ?", new String[] {String.valueOf(type.getId())});
        }
    }

    /** Deletes the type; its customers become non-members. */
    public void delete(int id) {
        // The two statements run one after the other, and customers of the type are moved to
        // member_type_id 0 once the type row is gone.
        database.getWritableDatabase().delete("member_type", "id = ?", new String[] {String.valueOf(id)});
        database.getWritableDatabase().execSQL("UPDATE customer SET member_type_id = 0 WHERE member_type_id = ?", new Object[] {id});
    }
}
