/*
 * Callback a host implements to be handed each fragment as it attaches.
 */
package app.ui;

import androidx.fragment.app.Fragment;

/** Told when a fragment's activity has been created, so the host can talk to it. */
public interface FragmentAttachListener {
    void onAttachFragment(Fragment fragment);
}
