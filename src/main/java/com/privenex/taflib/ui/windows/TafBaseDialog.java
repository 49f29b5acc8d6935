package com.privenex.taflib.ui.windows;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the library's dialogs. A subclass keeps its state in the fragment arguments and has a
 * public no-argument constructor, so the system can restore it.
 */
public abstract class TafBaseDialog extends AppCompatDialogFragment {

    /** Shows the dialog, tagged with its class name. */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
