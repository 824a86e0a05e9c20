package com.gardatro.gui.customizablebuttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gardatro.MainActivity;
import com.gardatro.TestPlayer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.BasePlayerView;
import unnamed.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class CustomActionButtonsControllerTest {

    private ActivityController<MainActivity> player;

    @After
    public void close() throws Exception {
        if (player != null) player.pause().stop().destroy();
        MainActivity.customizeButtonsMode = false;
        new java.io.File(FileUtils2.getActionButtonsPath()).delete(); // the user's bindings
        ActionProcessor.registerAllActions();
        TestPlayer.disconnect();
    }

    @Test
    public void aButtonBoundToAnotherActionRunsIt() {
        TestPlayer.bindRealServices();
        player = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = player.get();
        BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();

        activity.handleMenuItem(34); // "toggle editing buttons"
        view.getButtonBookmark().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "set single click action"
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomActionButtonsController.class.getName(), editor.getComponent().getClassName());
        CustomActionButtonsController actions = Robolectric.buildActivity(CustomActionButtonsController.class, editor).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) actions.findViewById(android.R.id.content)).getChildAt(0);
        int shuffle = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().trim().equals("ActionToggleShuffle")) shuffle = i;
        }
        assertTrue(shuffle >= 0);
        list.performItemClick(null, shuffle, shuffle);
        assertTrue(actions.isFinishing());

        activity.handleMenuItem(34); // leave editing
        boolean shuffleBefore = Options.shuffle;
        view.getButtonBookmark().performClick();
        assertEquals(!shuffleBefore, Options.shuffle);
        Options.shuffle = shuffleBefore;
    }
}
