/*
 * Dialog with No, Yes and cancel buttons, shown from Activity_List when a gated unit is tapped. No
 * opens DeclineDialog, Yes opens AcceptDialog, and cancel just closes the dialog. onStart then
 * swaps the message text and typeface to match the "font" preference, loading the typeface from
 * the app's font assets.
 */
package com.easy.speaking.korean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class FontDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Speak English");
        // This text stays only when the preference matches none of the four names checked in
        // onStart.
        builder.setMessage("vkdifpifuD; &Sdygovm;");
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DeclineDialog declineDialog = new DeclineDialog();
                // The follow-up dialog is shown before this one is dismissed, using the same
                // fragment manager and tag.
                declineDialog.show(getFragmentManager(), "Diag");

                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AcceptDialog acceptDialog = new AcceptDialog();
                acceptDialog.show(getFragmentManager(), "Diag");
                dialog.dismiss();
            }
        })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        Typeface typeFace;
        // After super.onStart the dialog is shown, so its message view can be looked up here.
        TextView message = (TextView)this.getDialog().findViewById(android.R.id.message);

        SharedPreferences sharedPref = getActivity().getSharedPreferences("SpeakEnglish", Context.MODE_PRIVATE);
        // Uses the same file, key and default as Activity_List's loader, so both agree when no
        // font was chosen.
        String font = sharedPref.getString("font", "WinInnwa");
        // Each branch pairs a fixed text with its own asset file, and the text is only readable
        // with that file's typeface.
        if(font.equals("WinInnwa")){
            message.setText("vkdifpifuD; &Sdygovm;");

            AssetManager am = getActivity().getAssets();
            String fontPath = "fonts/WININNWA.TTF";

            // Loading Font Face
            typeFace = Typeface.createFromAsset(am, fontPath);
        }else
        if(font.equals("Zawgyi")){
            message.setText("\u101c\u102f\u102d\u1004\u1039\u1005\u1004\u1039\u1000\u102e\u1038 \u101b\u103d\u102d\u1015\u102b\u101e\u101c\u102c\u1038");

            AssetManager am = getActivity().getAssets();
            String fontPath = "fonts/ZawgyiOne.ttf";

            // Loading Font Face
            typeFace = Typeface.createFromAsset(am, fontPath);

        }else
        if(font.equals("Myanmar3")){
            message.setText("\u101c\u102d\u102f\u1004\u103a\u1005\u1004\u103a\u1000\u102e\u1038 \u101b\u103e\u102d\u1015\u102b\u101e\u101c\u102c\u1038");

            AssetManager am = getActivity().getAssets();
            String fontPath = "fonts/mm3-multi-os.ttf";

            // Loading Font Face
            typeFace = Typeface.createFromAsset(am, fontPath);
        }else
        if(font.equals("UniBurma")){
            message.setText("\u101c\u102f\u102d\u1004\u1039\u1005\u1004\u1039\u1000\u102e\u1038 \u101b\u1080\u102d\u1015\ufffd??\u101e\u101c\u102c\u1038");

            AssetManager am = getActivity().getAssets();
            String fontPath = "fonts/UniBurma_Regular.ttf";

            // Loading Font Face
            typeFace = Typeface.createFromAsset(am, fontPath);

        }else{
            // For an unknown value the builder's message stays, and a null typeface makes
            // setTypeface fall back to the default typeface in bold.
            typeFace = null;
        }


        // The typeface is loaded from assets again on every onStart.
        message.setTypeface(typeFace, Typeface.BOLD);
    }
}
