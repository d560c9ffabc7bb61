/*
 * Fills the name field and two checkboxes from the given type. On Save, it writes the trimmed name
 * and the box states back into that same object before handing it on. type must not be null. An id
 * of 0 counts as a new type, which hides Delete.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.MemberType;

/** Adds or edits a member category: its name and whether it collects reward points or holds a prepaid balance. */
public class MemberTypeDialog extends BaseEditDialog<MemberType> {

    private final MemberType type;
    private EditText nameInput;
    private CheckBox rewardBox;
    private CheckBox prepaidBox;

    public MemberTypeDialog(Context context, MemberType type) {
        super(context);
        this.type = type;
    }

    @Override
    protected int getTitle() {
        return R.string.titleMemberCategory;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_member_type, null);
        nameInput = view.findViewById(R.id.etName);
        rewardBox = view.findViewById(R.id.cbReward);
        prepaidBox = view.findViewById(R.id.cbPrepaid);
        nameInput.setText(type.getName());
        rewardBox.setChecked(type.getIsReward());
        prepaidBox.setChecked(type.getIsPrepaid());
        return view;
    }

    @Override
    protected MemberType getResult() {
        // Changes the caller's object in place, but only when Save is pressed, since getResult
        // runs only then.
        type.setName(nameInput.getText().toString().trim());
        type.setIsReward(rewardBox.isChecked());
        type.setIsPrepaid(prepaidBox.isChecked());
        return type;
    }

    @Override
    protected boolean isStored() {
        return type.getId() != 0;
    }
}
