/*
 * Fills an AbstractListDialog with the note names. The first ticks come from the item's
 * comma-separated group ids, and the result holds the ticked notes in list order.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.KitchenNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.AbstractListDialog;

/** Picks the kitchen note groups of an item; OK gives the ticked groups in list order. */
public class KitchenNoteDialog extends AbstractListDialog<List<KitchenNote>> {

    private final List<KitchenNote> notes;
    private final Item item;

    public KitchenNoteDialog(Context context, List<KitchenNote> notes, Item item) {
        super(context, notes);
        this.notes = notes;
        this.item = item;
    }

    @Override
    protected String getName(int position) {
        return notes.get(position).getName();
    }

    @Override
    protected boolean[] getChecked() {
        // A null or empty id string gives no ticks, rather than being split into a single empty
        // id.
        List<String> ids = TextUtils.isEmpty(item.getKitchenNoteGroupIds()) ? new ArrayList<>()
                : Arrays.asList(item.getKitchenNoteGroupIds().split(","));
        boolean[] checked = new boolean[notes.size()];
        for (int i = 0; i < checked.length; i++) {
            // Ids are compared as strings, so "3,7" ticks the notes with ids 3 and 7, while " 7"
            // with a leading space matches nothing.
            checked[i] = ids.contains(String.valueOf(notes.get(i).getId()));
        }
        return checked;
    }

    @Override
    protected List<KitchenNote> getResult(boolean[] checked) {
        // A new list is built, so neither the notes nor the item are changed.
        List<KitchenNote> result = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                result.add(notes.get(i));
            }
        }
        return result;
    }
}
