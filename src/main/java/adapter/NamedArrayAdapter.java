/*
 * Wraps a string array for a Spinner, using the platform's stock layouts for the closed spinner
 * and for its dropdown rows.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A spinner adapter of plain names. */
public class NamedArrayAdapter extends ArrayAdapter<String> {

    public NamedArrayAdapter(Context context, String[] names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
