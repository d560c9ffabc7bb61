/*
 * Manages the user table on the writable database. Every user is loaded with its role's name and
 * handed to the screen in a status/data map. Saving or deleting a user ends with the full list
 * reloaded, and a save is refused when another user already has the account.
 */
package presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.MgrUserActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The users the login checks: listed with their role names, added, changed and deleted. */
public class MgrUserPresenter {

    private final MgrUserActivity view;
    private final SQLiteDatabase db;

    public MgrUserPresenter(MgrUserActivity view) {
        this.view = view;
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    public void loadUsers() {
        List<User> users = new ArrayList<>();
        // The LEFT JOIN keeps users whose role has no row in role; for them the role name comes
        // back null.
        try (Cursor c = db.rawQuery("SELECT u.id, u.account, u.name, u.role, r.name FROM user u"
                + " LEFT JOIN role r ON r.id = u.role ORDER BY u.account", null)) {
            while (c.moveToNext()) {
                User user = new User();
                user.setId(c.getLong(0));
                user.setAccount(c.getString(1));
                user.setName(c.getString(2));
                user.setRole(c.getInt(3));
                user.setRoleName(c.getString(4));
                users.add(user);
            }
        }
        // This is the same serviceStatus/serviceData map, with status "1", that the screen's
        // callback reads.
        Map<String, Object> map = new HashMap<>();
        map.put("serviceStatus", "1");
        map.put("serviceData", users);
        view.onUsersLoaded(map);
    }

    /**
     * Saves a user; an empty password keeps the stored one. False when another user has the
     * account.
     */
    public boolean saveUser(User user, String password) {
        // Excluding the user's own id lets an unchanged account be saved again. For a new user (id
        // 0), every stored account counts.
        if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM user WHERE account = ? AND id <> ?",
                new String[] {user.getAccount(), String.valueOf(user.getId())}) > 0) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("account", user.getAccount());
        v.put("name", user.getName());
        v.put("role", user.getRole());
        // The password must be non-null. An empty one leaves the column out of the values, so an
        // update keeps the stored hash and an insert stores none.
        if (!password.isEmpty()) {
            v.put("password", PosDatabase.hash(password));
        }
        // Id 0 marks a new user. The row id from insert (or -1 if the insert fails) is written
        // back onto the object.
        if (user.getId() == 0) {
            user.setId(db.insert("user", null, v));
        } else {
            db.update("user", v, "id = ?", new String[] {String.valueOf(user.getId())});
        }
        loadUsers();
        return true;
    }

    public void deleteUser(User user) {
        db.delete("user", "id = ?", new String[] {String.valueOf(user.getId())});
        loadUsers();
    }
}
