/*
 * Shows the lines in a list, each labelled with its item name and, when it has one, its course in
 * brackets. Tapping a line opens a second dialog of the courses. Picking a course writes it into
 * that line and rebuilds the adapter so the label updates. OK passes the same list to the
 * callback.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

/** Sets the course of each of the given lines: tap a line, then its course. */
public class CourseDialog extends BaseItemDialog {

    private final Context context;
    private final List<OrderItem> lines;
    private final List<String> courses;
    private ItemResultCallback<List<OrderItem>> callback;

    public CourseDialog(Context context, List<OrderItem> lines, List<String> courses) {
        this.context = context;
        this.lines = lines;
        this.courses = courses;
    }

    public void setOnResultListener(ItemResultCallback<List<OrderItem>> callback) {
        this.callback = callback;
    }

    /**
     * Rebuilt from the lines on every call, so the labels always show the current course names.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (OrderItem line : lines) {
            labels.add(line.getItemName() + (line.getCourseName() == null ? "" : "  [" + line.getCourseName() + "]"));
        }
        return labels;
    }

    public void show() {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels()));
        list.setOnItemClickListener((parent, view, position, id) ->
                new AlertDialog.Builder(context).setTitle(lines.get(position).getItemName())
                        .setItems(courses.toArray(new String[0]), (d, which) -> {
                            // Changes the caller's OrderItem at once; closing the outer dialog
                            // without OK does not undo it.
                            lines.get(position).setCourseName(courses.get(which));
                            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels()));
                        }).show());
        new AlertDialog.Builder(context).setTitle(R.string.titleCourse).setView(list)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        callback.onResult(lines);
                    }
                }).show();
    }
}
