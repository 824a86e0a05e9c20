/*
 * Checks that player buttons can be bound to actions and then run them. Menu entry 34 toggles the
 * editing mode; in that mode clicking the bookmark button opens a dialog whose first item starts
 * CustomActionButtonsController, and bindBookmarkButton picks the action by its name in that list.
 * The third test instead stores a binding in the properties file and reloads the actions. close()
 * stops the player and resets the static state the tests share: the editing flag, the bindings
 * file, the action registry and the TestPlayer connection.
 */
package com.gardatro.gui.customizablebuttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.astroplayerdarfm.R;
import com.gardatro.MainActivity;
import com.gardatro.TestPlayer;
import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.track.TagEditorTabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.BasePlayerView;
import unnamed.FileUtils2;
import unnamed.PlayerServiceClient;

@RunWith(RobolectricTestRunner.class)
public class CustomActionButtonsControllerTest {

    /**
     * Stays null when a test fails before building the player, so close() checks for it.
     */
    private ActivityController<MainActivity> player;

    @After
    public void close() throws Exception {
        if (player != null) player.pause().stop().destroy();
        MainActivity.customizeButtonsMode = false;
        new java.io.File(FileUtils2.getActionButtonsPath()).delete(); // the user's bindings
        // Reloads the actions once the bindings file is gone.
        ActionProcessor.registerAllActions();
        TestPlayer.disconnect();
    }

    @Test
    public void aButtonBoundToAnotherActionRunsIt() {
        TestPlayer.bindRealServices();
        player = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = player.get();
        // The controls view of the active screen holds the bookmark button that gets bound.
        BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();

        activity.handleMenuItem(34); // "toggle editing buttons"
        bindBookmarkButton(activity, view, "ActionToggleShuffle");

        activity.handleMenuItem(34); // leave editing
        // Options.shuffle is static, so the test compares against the value before the click and
        // restores it afterwards.
        boolean shuffleBefore = Options.shuffle;
        view.getButtonBookmark().performClick();
        assertEquals(!shuffleBefore, Options.shuffle);
        Options.shuffle = shuffleBefore;
    }

    @Test
    public void aButtonBoundToRewindOneMinuteGetsItsIcon() {
        // Both view options are saved here and put back in finally, because they are static and
        // would leak into later tests.
        boolean musicView = Options.showMusicView, vega = Options.newVegaViewEnabled;
        Options.showMusicView = true; // the classic music view, whose buttons take the action icons
        Options.newVegaViewEnabled = false;
        try {
            TestPlayer.bindRealServices();
            player = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = player.get();
            BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();
            activity.handleMenuItem(34); // "toggle editing buttons"
            bindBookmarkButton(activity, view, "ActionRewind1min");
            view.getButtonBookmark().performClick();
            // The click's dialog is shown through the main looper, so it is idled before the
            // dialog is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "set default icon"
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The drawable's resource id shows which icon the button now carries.
            assertEquals(R.drawable.min1_left, shadowOf(view.getButtonBookmark().getDrawable()).getCreatedFromResId());
        } finally {
            Options.showMusicView = musicView;
            Options.newVegaViewEnabled = vega;
        }
    }

    @Test
    public void aButtonBoundToEditTagsOpensTheEditorOfThePlayingTrack() throws Exception {
        TestPlayer.bindRealServices();
        // Opening the activity with an ACTION_VIEW intent for this file makes the player take it
        // up; await then waits until a track id above 0 is current.
        java.io.File file = TestPlayer.tone("edit");
        player = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file))).setup();
        MainActivity activity = player.get();
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.getCurrentTrack() > 0));
        BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();
        java.util.Properties bindings = new java.util.Properties(); // a binding the user stored
        // The key is the button's tag and the value is Class.toString(), so it starts with "class
        // ".
        bindings.put(view.getButtonBookmark().getTag().toString(), ActionContainer.ActionEditTags.class.toString());
        FileUtils2.saveProperties(FileUtils2.getActionButtonsPath(), bindings);
        // Reloaded so the stored binding takes effect before the click.
        ActionProcessor.registerAllActions();

        view.getButtonBookmark().performClick();
        Intent edit;
        // Other activities may have been started as well, so intents are taken until the tag
        // editor's turns up.
        do {
            edit = shadowOf(activity).getNextStartedActivity();
        } while (edit != null && !TagEditorTabHost.class.getName().equals(edit.getComponent().getClassName()));
        // The editor must receive the current track's id under "TRACK_ID_KEY"; -1 is only the
        // fallback when the extra is absent.
        assertEquals(PlayerServiceClient.getCurrentTrack(), edit.getLongExtra("TRACK_ID_KEY", -1));
    }

    /** In editing mode, binds the bookmark button's single click to the named action, as the user does. */
    private static void bindBookmarkButton(MainActivity activity, BasePlayerView view, String actionName) {
        view.getButtonBookmark().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "set single click action"
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomActionButtonsController.class.getName(), editor.getComponent().getClassName());
        CustomActionButtonsController actions = Robolectric.buildActivity(CustomActionButtonsController.class, editor).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) actions.findViewById(android.R.id.content)).getChildAt(0);
        // -1 makes the assert below fail if no entry matches; with several matches the last one is
        // kept.
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their trimmed toString, which must equal the action's name.
            if (list.getAdapter().getItem(i).toString().trim().equals(actionName)) index = i;
        }
        assertTrue(index >= 0);
        // Picking an entry stores the binding, and the editor is then expected to finish.
        list.performItemClick(null, index, index);
        assertTrue(actions.isFinishing());
    }
}
