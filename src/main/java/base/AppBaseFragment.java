/*
 * Base for the app's fragments. It keeps the POSApp singleton in permissions once the fragment is
 * attached.
 */
package base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.POSApp;

/** Base of the app's fragments: gives them the session's permissions once attached. */
public abstract class AppBaseFragment extends Fragment {

    /**
     * Null until onAttach has run.
     */
    protected POSApp permissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        permissions = POSApp.getInstance();
    }
}
