/*
 * Moves items between the item table and a CSV file. export queries items joined to their
 * category, drops the id, category_id and image columns, and writes a header plus one quoted line
 * per item. importFrom reads such a file back, puts each value under the column named in the
 * header, and finds or creates the category named in the first field. writeLine and readLine are
 * the two halves of one quoting rule, so a line written by export reads back to the same strings.
 */
package app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.dormevo.ixvovex.server.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;

/**
 * Items as a CSV file: a header of column names, then one line per item with its category's
 * name first. Pictures stay out.
 */
public class ItemCsv {

    private static final String NAME = "items.csv";

    /** Writes the file into the export folder of the settings (the app's files folder if none); gives where. */
    public static String export(Context context, SQLiteDatabase db) throws IOException {
        String folder = new SettingsStore(context).getExportFolder();
        OutputStream out;
        String where;
        // A folder starting with content: is treated as a document tree URI; the file is created
        // in the tree's root document, and that document's last path segment is reported as the
        // location.
        if (folder.startsWith("content:")) {
            Uri tree = Uri.parse(folder);
            Uri file = DocumentsContract.createDocument(context.getContentResolver(),
                    DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)),
                    "text/csv", NAME);
            out = context.getContentResolver().openOutputStream(file);
            where = file.getLastPathSegment();
        } else {
            // An empty setting falls back to the app's external files folder.
            File file = new File(folder.isEmpty() ? context.getExternalFilesDir(null) : new File(folder), NAME);
            out = new FileOutputStream(file);
            where = file.getPath();
        }
        // The writer wraps the output stream, so closing it at the end of the block closes the
        // file too. Items whose category row is missing drop out of the inner join.
        try (Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
             Cursor c = db.rawQuery("SELECT c.name AS category, i.* FROM item i JOIN category c ON c.id = i.category_id"
                     + " ORDER BY c.id, i.id", null)) {
            List<Integer> columns = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String name = c.getColumnName(i);
                // The category alias is selected first, so field 0 of every line is the category
                // name; importFrom relies on this.
                if (!name.equals("id") && !name.equals("category_id") && !name.equals("image")) {
                    columns.add(i);
                    names.add(name);
                }
            }
            writeLine(w, names);
            while (c.moveToNext()) {
                List<String> values = new ArrayList<>();
                for (int i : columns) {
                    // Null becomes an empty field, so on import it comes back as an empty string.
                    values.add(c.isNull(i) ? "" : c.getString(i));
                }
                writeLine(w, values);
            }
        }
        return where;
    }

    /** Adds the items of a file written by export; a category not yet stored is added. Gives the count. */
    public static int importFrom(Context context, SQLiteDatabase db, Uri uri) throws IOException {
        int count = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                context.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8))) {
            // The header's names are used as column keys for the insert, so they must be columns
            // of the item table.
            List<String> names = readLine(r.readLine());
            String line;
            // All rows go in one transaction: an exception on any row leaves
            // setTransactionSuccessful unreached, so endTransaction rolls back every row of the
            // file.
            db.beginTransaction();
            try {
                while ((line = r.readLine()) != null) {
                    List<String> values = readLine(line);
                    ContentValues v = new ContentValues();
                    // Starts at 1 because field 0 is the category name; a row shorter than the
                    // header leaves the remaining columns out.
                    for (int i = 1; i < names.size() && i < values.size(); i++) {
                        v.put(names.get(i), values.get(i));
                    }
                    // Rows without colours get those of a new item, so that their names show.
                    if (TextUtils.isEmpty(v.getAsString("background"))) {
                        v.put("background", context.getString(R.color.white));
                    }
                    if (TextUtils.isEmpty(v.getAsString("font_color"))) {
                        v.put("font_color", context.getString(R.color.black));
                    }
                    v.put("category_id", categoryId(context, db, values.get(0)));
                    db.insert("item", null, v);
                    count++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Looks up the category by exact name; if none exists, inserts one with white background and
     * black font and returns its new row id.
     */
    private static long categoryId(Context context, SQLiteDatabase db, String name) {
        try (Cursor c = db.rawQuery("SELECT id FROM category WHERE name = ?", new String[] {name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("background_color", context.getString(R.color.white));
        v.put("font_color", context.getString(R.color.black));
        return db.insert("category", null, v);
    }

    private static void writeLine(Writer w, List<String> values) throws IOException {
        for (int i = 0; i < values.size(); i++) {
            // Every field is quoted and inner quotes are doubled: He said "hi" becomes "He said
            // ""hi""".
            w.write((i > 0 ? "," : "") + "\"" + values.get(i).replace("\"", "\"\"") + "\"");
        }
        w.write("\n");
    }

    /**
     * A doubled quote inside quotes gives one quote, a lone quote toggles the quoted state, and a
     * comma splits only outside quotes: "a","b""c" gives a and b"c.
     */
    private static List<String> readLine(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted && ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append('"');
                i++;
            } else if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(ch);
            }
        }
        // The last field is always added, so n separating commas give n + 1 values.
        values.add(value.toString());
        return values;
    }
}
