/*
 * Presets each tick from the group's picked flag. On OK every tick is written back, so groups are
 * both marked and unmarked in place and the same list is returned.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.pos.bean.ModifierGroup;

import java.util.List;

import ui.AbstractListDialog;

/** Picks modifier groups: OK marks the given groups picked or not. */
public class ModifierGroupDialog extends AbstractListDialog<List<ModifierGroup>> {

    private final List<ModifierGroup> groups;

    public ModifierGroupDialog(Context context, List<ModifierGroup> groups) {
        super(context, groups);
        this.groups = groups;
    }

    @Override
    protected String getName(int position) {
        return groups.get(position).getName();
    }

    @Override
    protected boolean[] getChecked() {
        boolean[] checked = new boolean[groups.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = groups.get(i).isPicked();
        }
        return checked;
    }

    @Override
    protected List<ModifierGroup> getResult(boolean[] checked) {
        for (int i = 0; i < checked.length; i++) {
            groups.get(i).setPicked(checked[i]);
        }
        return groups;
    }
}
