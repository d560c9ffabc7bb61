/*
 * write truncates any existing file, writes the optional header and then each row through writeRow
 * in UTF-8, and closes the file even when a write fails.
 */
package util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Writes rows to a CSV file, quoting fields that hold a comma, quote or line break. */
public class CsvWriter {

    public static void write(String path, String[] header, List<String[]> rows) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            if (header != null) {
                writeRow(out, header);
            }
            for (String[] row : rows) {
                writeRow(out, row);
            }
        }
    }

    private static void writeRow(Writer out, String[] row) throws IOException {
        for (int i = 0; i < row.length; i++) {
            String field = row[i] == null ? "" : row[i];
            // Only such fields are quoted, with inner quotes doubled, so He said "hi" becomes "He
            // said ""hi""". A null field is written empty.
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            out.write(i == 0 ? field : "," + field);
        }
        // Every row, the header included, ends with CRLF.
        out.write("\r\n");
    }
}
