/*
 * Form dialog for adding or editing a named inventory location held as a Field. The constructor
 * makes a blank Field and hides delete when none is passed in, or fills the name box from the
 * given one. On save the name is checked for emptiness and duplicates against the passed list,
 * written into the Field and handed to the listener.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dormevo.pos.bean.Field;
import com.dormevo.ixvovex.server.R;

import java.util.List;

public class InventoryLocationDialog extends FormDialog {

    private final EditText nameEdit;
    private final List<Field> existingFields;
    private Field location;

    public InventoryLocationDialog(Context context, Field fixedField, List<Field> fieldList) {
        super(context,R.layout.dialog_inventory_location);
        setTitle(R.string.inventoryLocationTitle);
        existingFields=fieldList;
        this.location=fixedField;
        nameEdit=(EditText)findViewById(R.id.etName);

        if(location==null){
            location=new Field();
            deleteButton.setVisibility(View.GONE);
        }else{
            deleteButton.setVisibility(View.VISIBLE);
            nameEdit.setText(location.getName());
        }
    }

    private void applyName(){
        location.setName(nameEdit.getText().toString());
    }

    /**
     * Names are compared exactly; the duplicate scan is skipped when the name is unchanged, so an
     * existing location can be saved under its own name.
     */
    private boolean validateName(){
        if(TextUtils.isEmpty(nameEdit.getText().toString())){
            nameEdit.setError(context.getString(R.string.errorEmpty));
            return false;
        }
        //check name
        String name=nameEdit.getText().toString();
        //if name is changed
        if(!name.equals(location.getName())){
            for(Field f:existingFields){
                if(f.getName().equals(name)){
                    nameEdit.setError(context.getString(R.string.errorRepeat));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnSave){
            if (validateName()) {
                // Without a listener nothing is applied and the dialog stays open.
                if (listener != null) {
                    applyName();
                    listener.onSave(location);
                    dismiss();
                }
            }
        }
        super.onClick(v);
    }
}
