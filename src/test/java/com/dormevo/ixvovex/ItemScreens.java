/*
 * Static helpers shared by the screen tests for driving activities under Robolectric and for
 * reading back the database those activities write. Every helper that clicks or confirms also runs
 * the work queued on the main looper, so the caller sees the handler's effect at once. The type
 * helper only sets text and triggers nothing. Tests seed rows with insert and check results with
 * value, both through the app's own writable database. The drag, menu and importItems helpers
 * replay steps that a tap cannot reach: a list drop, the options menu build, and the file picker's
 * answer.
 */
package com.dormevo.ixvovex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.Window;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.mobeta.android.dslv.DragSortListView;

import com.dormevo.ixvovex.server.R;

import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Shared steps of the item and promotion screen tests. */
final class ItemScreens {

    /**
     * Uses the database object the application holds, so rows written here are the rows the
     * screens read.
     */
    static SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    /** Inserts a row from column, value pairs. */
    static long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        // Arguments come in pairs, a column name followed by its value, and each value is stored
        // as its String.valueOf text. For example, ("item", "name", "Tea", "price", 2) puts "2" in
        // price, and SQLite's column affinity decides the stored type. An odd number of arguments
        // throws ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db().insert(table, null, v);
    }

    static String value(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            // Reads only the first column of the first row, and returns null when the query yields
            // no rows. The try block closes the cursor.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    /**
     * Presses OK on the most recently shown dialog, which must be an androidx AlertDialog or the
     * cast fails. It then idles so the button's work completes.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drops a dragged row as the list does when the user lets go of it. */
    static void drag(DragSortListView list, int from, int to) throws Exception {
        // Reaches the list's private drop listener by reflection and calls drop directly, skipping
        // the touch gesture that would normally trigger it.
        Field f = DragSortListView.class.getDeclaredField("mDropListener");
        f.setAccessible(true);
        ((DragSortListView.DropListener) f.get(list)).drop(from, to);
    }

    /** The options menu as the action bar builds it: the screen's entries, then its fragments'. */
    static Menu menu(Activity a) {
        Menu menu = new MenuBuilder(a);
        // Each call builds a fresh menu filled by the activity and its fragments. A test must
        // therefore call this again after any change that alters which entries are visible.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Imports a CSV file of the text as the Import entry does. */
    static void importItems(Activity a, String csv) throws Exception {
        File file = File.createTempFile("items", ".csv");
        // The String.getBytes call encodes the text in the platform default charset.
        Files.write(file.toPath(), csv.getBytes());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        // Answers the activity that the Import entry started with RESULT_OK and the temp file's
        // URI, as a file picker would, then idles so the import runs.
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }
}
