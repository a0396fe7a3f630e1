/*
 * Keeps a first-in, first-out queue of dialogs. Each added dialog gets a dismiss listener that
 * shows the next one, so they appear one at a time in the order added.
 */
package org.torvotro.util;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued dialogs one after another: start() shows the first, and dismissing one shows the
 * next.
 */
public class DialogSequencer {

    private final List<Dialog> mDialogs = new ArrayList<Dialog>();

    public void add(Dialog dialog) {
        // This replaces any dismiss listener the dialog already had, since a dialog holds only
        // one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNext();
            }
        });
        mDialogs.add(dialog);
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        if (!mDialogs.isEmpty()) {
            // Removing before showing means each dialog is shown once; on an empty queue nothing
            // happens, so dismissals after the last dialog do nothing.
            mDialogs.remove(0).show();
        }
    }
}
