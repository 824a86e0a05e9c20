/*
 * Walks from the About screen to the register screen and checks how a serial is handled. The
 * validate button is off while the field is empty and on once text is entered. A well-formed
 * serial is still refused with a toast and a title suffix, and the screen stays open. The buy
 * button starts an intent with a market: link.
 */
package com.gardatro.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.astroplayerdarfm.R;
import com.gardatro.gui.about.AboutActivity;
import com.gardatro.gui.mediabrowser.BrowserLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aWellFormedSerialIsRefusedAndTheScreenStaysOpen() {
        // the About screen's key line opens the register screen
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        android.view.ViewGroup lines = (android.view.ViewGroup) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The key line is the first child of the first row in the About layout. Its first text
        // must be the enter-key prompt, so a reordered layout fails here rather than at the click.
        android.view.View keyLine = ((android.view.ViewGroup) lines.getChildAt(0)).getChildAt(0);
        assertEquals(about.getString(R.string.IF_HAVE_KEY_ENTER), BrowserLibrary.texts(keyLine).get(0));
        keyLine.performClick();
        Intent register = shadowOf(about).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        EditText serial = (EditText) activity.findViewById(R.id.lkey);
        Button validate = (Button) activity.findViewById(R.id.val);
        // The button starts disabled while the serial field is empty; setting text is what enables
        // it.
        assertFalse(validate.isEnabled());

        serial.setText("ABCD-EFGH-IJKL-MNOP");
        assertTrue(validate.isEnabled());
        validate.performClick();
        // Idling the main looper runs whatever the click posted, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("wrong serial number", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTitle().toString().endsWith(": wrong serial number"));
        // A refusal keeps the screen open and the button enabled, so another serial can be tried
        // without reopening the screen.
        assertFalse(activity.isFinishing());
        assertTrue(validate.isEnabled());

        ((Button) activity.findViewById(R.id.buy)).performClick();
        assertEquals("market://details?id=com.astroplayerkey",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
