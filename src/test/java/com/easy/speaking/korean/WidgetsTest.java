/*
 * Drives two widgets under Robolectric: the font licence question, whose three buttons must each
 * lead somewhere under the same fragment tag, and MyProgressBar, whose label must be drawn
 * centred. showLicenceQuestion saves the font choice before showing the dialog and flushes the
 * fragment transaction, so the dialog exists as soon as it returns.
 */
package com.easy.speaking.korean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Shows the licence question over a screen, with Myanmar3 chosen. */
    private static FontDialogFragment showLicenceQuestion(Activity activity) {
        // commit writes synchronously, so the choice is stored before the fragment builds its
        // dialog.
        activity.getSharedPreferences("SpeakEnglish", Context.MODE_PRIVATE).edit().putString("font", "Myanmar3").commit();
        FontDialogFragment question = new FontDialogFragment();
        question.show(activity.getFragmentManager(), "Diag");
        activity.getFragmentManager().executePendingTransactions();
        return question;
    }

    @Test
    public void theLicenceQuestionLeadsToAcceptDeclineOrNothing() {
        Activity activity = Robolectric.buildActivity(Activity_Help.class).setup().get();
        FragmentManager fragments = activity.getFragmentManager();

        AlertDialog dialog = (AlertDialog) showLicenceQuestion(activity).getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("\u101c\u102d\u102f\u1004\u103a"));
        // The message's opening characters and a typeface loaded from the font asset show that the
        // Myanmar3 choice took effect.
        assertEquals("fonts/mm3-multi-os.ttf", shadowOf(message.getTypeface()).getFontDescription().getFamilyName());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, after which the fragment under
        // Diag must be an AcceptDialog.
        shadowOf(getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("Diag") instanceof AcceptDialog);

        ((AlertDialog) showLicenceQuestion(activity).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag("Diag") instanceof DeclineDialog);

        dialog = (AlertDialog) showLicenceQuestion(activity).getDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        // The neutral button only closes the question; no follow-up dialog is checked for.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theProgressLabelIsCentredOverTheBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressBar bar = new MyProgressBar(activity, null);
        // A 200 by 40 layout puts the centre at (100, 20).
        bar.layout(0, 0, 200, 40);
        bar.setText("2 / 5");
        Canvas canvas = new Canvas();

        bar.draw(canvas);

        ShadowCanvas.TextHistoryEvent drawn = shadowOf(canvas).getDrawnTextEvent(0);
        Paint paint = new Paint();
        paint.setTextSize(bar.getTextSize());
        Rect bounds = new Rect();
        paint.getTextBounds("2 / 5", 0, 5, bounds);
        assertEquals("2 / 5", drawn.text);
        // Text bounds are relative to the draw origin, so origin plus bounds centre must land
        // within a pixel of the centre; a label 30 wide, for example, must be drawn near x 85.
        assertEquals(100f, drawn.x + bounds.exactCenterX(), 1f);
        assertEquals(20f, drawn.y + bounds.exactCenterY(), 1f);
    }
}
