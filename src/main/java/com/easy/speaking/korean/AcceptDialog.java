/*
 * A dialog fragment that shows the accept message with a single button.
 */
package com.easy.speaking.korean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * FontDialogFragment's answer to "Yes": a short message.
 */
public class AcceptDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.accept_message)
                .setPositiveButton(R.string.positive, null)
                .create();
    }
}
