/*
 * Lists tables by name for selection and adapts an ItemPickListener.PickCallback to the base
 * class's selection listener, so that a pick reaches the callback's onPick.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.pos.bean.Table;

import java.util.List;

import dialog.ItemPickListener;

/** Picks a table. */
public class TableSelectDialog extends BaseSelectDialog<Table> {

    public TableSelectDialog(Context context, List<Table> tables, boolean transfer) {
        super(context, tables);
    }

    @Override
    protected String getLabel(Table table) {
        return table.getName();
    }

    public void setOnPickListener(ItemPickListener.PickCallback<Table> callback) {
        setOnItemSelectListener(callback::onPick);
    }
}
