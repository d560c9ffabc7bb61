/*
 * Builds the rows of the member analysis screen. For type 0, one query groups the customers by
 * member type, and each group becomes a formatted row string. Any other type, or a query with no
 * rows, ends in the screen's empty state.
 */
package presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.MemberAnalyzeActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.List;

import util.NumberFormatter;

/** The member analysis of a type: 0, the members and their reward points per member type. */
public class MemberAnalyzePresenter {

    private final MemberAnalyzeActivity view;
    private final SQLiteDatabase db;

    public MemberAnalyzePresenter(MemberAnalyzeActivity view) {
        this.view = view;
        this.db = PosDatabase.getInstance(view).getReadableDatabase();
    }

    public void loadAnalysis(int analyzeType) {
        List<Object> rows = new ArrayList<>();
        if (analyzeType == 0) {
            // An inner join, so a member type with no customers gives no row. TOTAL sums reward
            // points as a float and yields 0.0 rather than null, so the formatter always gets a
            // number.
            try (Cursor c = db.rawQuery("SELECT t.name, COUNT(m.id), TOTAL(m.reward_point) FROM member_type t"
                    + " JOIN customer m ON m.member_type_id = t.id GROUP BY t.id ORDER BY t.name", null)) {
                while (c.moveToNext()) {
                    rows.add(view.getString(R.string.memberAnalyzeRow, c.getString(0), c.getInt(1),
                            NumberFormatter.format(c.getDouble(2), 2)));
                }
            }
        }
        if (rows.isEmpty()) {
            view.refreshEmptyData();
        } else {
            view.updateData(rows);
        }
    }
}
