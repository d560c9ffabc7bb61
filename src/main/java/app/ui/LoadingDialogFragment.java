/*
 * Shows a dialog with a message while something is awaited. The message is kept in the fragment's
 * arguments, so setMessage survives recreation. A cancel button is added only when the host
 * activity implements Listener, and tapping it calls onCancelled. setCancelVisible hides or shows
 * that button once the dialog exists.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A waiting message shown while a device answers. */
public class LoadingDialogFragment extends DialogFragment {

    /** Told when the waiting is cancelled. */
    public interface Listener {
        void onCancelled();
    }

    private boolean cancelVisible = true;

    public static LoadingDialogFragment newInstance(String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so a recreated dialog shows the same text.
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(getArguments().getString("message"));
        // Without a Listener host there is no negative button at all, and setCancelVisible then
        // does nothing.
        if (getActivity() instanceof Listener) {
            builder.setNegativeButton(android.R.string.cancel, (d, w) -> ((Listener) getActivity()).onCancelled());
        }
        return builder.create();
    }

    public void setMessage(String message) {
        // Updated first in the arguments, so a dialog built later shows the new text even if none
        // is showing now.
        getArguments().putString("message", message);
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    /** Shows or hides the cancel button. */
    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
        // getButton is null before the dialog is shown or when no cancel button was added; the
        // visibility is then left unchanged.
        if (getDialog() instanceof AlertDialog && ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
