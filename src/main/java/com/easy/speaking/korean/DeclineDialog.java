/*
 * A dialog fragment that shows the decline message with a single button.
 */
package com.easy.speaking.korean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * FontDialogFragment's answer to "No": a short message.
 */
public class DeclineDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener, the positive button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.decline_message)
                .setPositiveButton(R.string.positive, null)
                .create();
    }
}
