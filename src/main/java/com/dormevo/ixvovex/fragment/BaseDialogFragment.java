/*
 * Abstract DialogFragment base that declares ModifierDialogCallback, a listener with one
 * no-argument onConfirm.
 */
package com.dormevo.ixvovex.fragment;

import androidx.fragment.app.DialogFragment;

/** Base of the dialog fragments. */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface ModifierDialogCallback {
        void onConfirm();
    }
}
