/*
 * Roles live in the role table and their rights in role_right, one row per role, module and bit.
 * saveRights turns indexes into RIGHTS into such rows, replacing a role's rows in one transaction.
 * isGranted looks up a single pair and answers role 0 without a query.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles of the users and the rights each role holds. A right is a (module, bit) pair that the
 * screens check with hasPermission, or a restriction code they check with isRestricted, kept as
 * (code, 0). The owner's role 0 holds every right.
 */
public class RoleService {

    /** The (module, bit) rights and restriction codes (bit 0) the screens check; arrays_staff.xml names them. */
    public static final int[][] RIGHTS = {
            {1001, 1}, {1001, 8192}, {1001, 32768}, {1002, 1}, {1002, 256}, {1003, 1}, {1003, 4}, {1003, 64},
            {1004, 1}, {1004, 8192}, {1005, 1}, {1006, 1}, {1007, 1}, {1008, 1}, {1008, 2}, {1008, 4},
            {1008, 16}, {1009, 1}, {1010, 2}, {1010, 4}, {1011, 1}, {1012, 1}, {1012, 4}, {1012, 64},
            {1013, 1}, {1013, 4}, {1014, 1}, {1014, 8}, {1015, 1}, {1016, 1}, {1017, 1}, {1020, 1},
            {1020, 2}, {1028, 1}, {1028, 8}, {1029, 1}, {1030, 1}, {1030, 2},
            {11201, 0}, {12001, 0}, {12101, 0}, {12200, 0}};

    private final SQLiteDatabase db;

    public RoleService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    public List<UserType> getRoles() {
        List<UserType> list = new ArrayList<>();
        // Lists stored roles by id; role 0 appears only if it has a row.
        try (Cursor c = db.rawQuery("SELECT id, name FROM role ORDER BY id", null)) {
            while (c.moveToNext()) {
                UserType type = new UserType();
                type.setId(c.getLong(0));
                type.setName(c.getString(1));
                list.add(type);
            }
        }
        return list;
    }

    public long addRole(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert("role", null, v);
    }

    public boolean isGranted(long role, int module, int bit) {
        // One matching row is enough, so a duplicate row never changes the answer. A restriction
        // code is checked with bit 0, as RIGHTS stores it.
        return role == 0 || DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM role_right WHERE role = ? AND module = ? AND bit = ?",
                new String[] {String.valueOf(role), String.valueOf(module), String.valueOf(bit)}) > 0;
    }

    /** Replaces the rights of a role by the given ones, indexes into RIGHTS. */
    public void saveRights(long role, List<Integer> granted) {
        // If an index is out of range, the exception skips setTransactionSuccessful, so
        // endTransaction rolls back the delete and the old rights stay.
        db.beginTransaction();
        try {
            // An empty list leaves the role without any rights.
            db.delete("role_right", "role = ?", new String[] {String.valueOf(role)});
            for (int index : granted) {
                ContentValues v = new ContentValues();
                v.put("role", role);
                // Rows keep module and bit rather than the index, so reordering RIGHTS leaves
                // stored rights alone but changes what each passed index means.
                v.put("module", RIGHTS[index][0]);
                v.put("bit", RIGHTS[index][1]);
                db.insert("role_right", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
