package com.gardatro.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.astroplayerdarfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aWellFormedSerialIsRefusedAndTheScreenStaysOpen() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText serial = (EditText) activity.findViewById(R.id.lkey);
        Button validate = (Button) activity.findViewById(R.id.val);
        assertFalse(validate.isEnabled());

        serial.setText("ABCD-EFGH-IJKL-MNOP");
        assertTrue(validate.isEnabled());
        validate.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("wrong serial number", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTitle().toString().endsWith(": wrong serial number"));
        assertFalse(activity.isFinishing());
        assertTrue(validate.isEnabled());

        ((Button) activity.findViewById(R.id.buy)).performClick();
        assertEquals("market://details?id=com.astroplayerkey",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
