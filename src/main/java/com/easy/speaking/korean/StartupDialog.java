/*
 * Builds the startup message with two buttons. The positive one only closes the dialog. The
 * negative one writes the "Don'tShow" flag that decides whether the dialog appears next time.
 */
package com.easy.speaking.korean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Shown at start while "Don'tShow" is 0 in the default preferences; "don't show again" stores 1.
 */
public class StartupDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.startup_message)
                .setPositiveButton(R.string.positive, null)
                .setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes synchronously, so the flag is in place before any activity
                        // started afterwards reads it.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putInt("Don'tShow", 1).commit();
                    }
                })
                .create();
    }
}
