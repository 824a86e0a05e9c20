/*
 * Opens the skin selector from the player's main menu, picks the bundled Midori skin, and checks
 * that the player comes back drawn in that skin. The fields save the skin file settings when the
 * test object is created, and close restores them afterward. close also shuts down whichever
 * player activity is open and disconnects the test player. The rows are found through the texts
 * helper, which gathers every TextView's text in a view tree. The selector's restart Intent is
 * followed by rebuilding MainActivity from it.
 */
package com.gardatro.gui.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.MainActivity;
import com.gardatro.TestPlayer;
import com.gardatro.components.options.Options;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.SkinPlayerView;

@RunWith(RobolectricTestRunner.class)
public class SkinSelectorControllerTest {

    private ActivityController<MainActivity> player;
    /**
     * JUnit creates a new instance for each test, so these capture the portrait and landscape skin
     * files as they were before the test changed them.
     */
    private final String portrait = Options.customViewFileNamePortrait;
    private final String landscape = Options.customViewFileNameLandscape;

    @After
    public void close() throws Exception {
        // The player is only closed if the test got as far as building it.
        if (player != null) player.pause().stop().destroy();
        Options.customViewFileNamePortrait = portrait; // the skin settings other tests start from
        Options.customViewFileNameLandscape = landscape;
        TestPlayer.disconnect();
    }

    /**
     * Appends each TextView's text followed by a newline, recursing into nested groups, so a label
     * anywhere in a row can be matched.
     */
    private static String texts(ViewGroup group) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
            if (v instanceof ViewGroup) b.append(texts((ViewGroup) v));
        }
        return b.toString();
    }

    @Test
    public void pickingABundledSkinShowsThePlayerInIt() {
        TestPlayer.bindRealServices();
        // External storage is reported as mounted while MainActivity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        player = Robolectric.buildActivity(MainActivity.class).setup();
        player.get().handleMenuItem(16); // the main menu's "select skin"
        Intent open = shadowOf(player.get()).getNextStartedActivity();
        SkinSelectorController selector = Robolectric.buildActivity(SkinSelectorController.class, open).setup().get();

        ListView list = (ListView) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        int midori = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no recycled view, because the list has
            // not been laid out. If several rows mention Midori, the last one wins.
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof ViewGroup && texts((ViewGroup) row).contains("Midori")) midori = i;
        }
        assertTrue("the bundled skins are listed", midori >= 0);
        // No row view is passed: the position and the id are both the Midori index.
        list.performItemClick(null, midori, midori);
        // Picking the skin writes its XML path into the portrait skin setting right away.
        assertTrue(Options.customViewFileNamePortrait.endsWith("skins/midori/midori.xml"));

        Intent restart = shadowOf(selector).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The old player is taken down before the new one is built from the selector's restart
        // Intent, so only one MainActivity is live.
        player.pause().stop().destroy();
        player = Robolectric.buildActivity(MainActivity.class, restart).setup();
        SkinPlayerView view = (SkinPlayerView) MainActivity.getActiveScreen().getControlsView();
        // A bitmap drawable on the play/pause button shows that the rebuilt player's controls came
        // from the selected skin.
        assertTrue(view.getButtonPlayPause().getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
