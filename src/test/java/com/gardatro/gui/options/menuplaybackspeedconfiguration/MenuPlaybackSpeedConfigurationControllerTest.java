/*
 * Checks the playback-speed menu editor: a row is checked by tapping its label and dragged by its
 * grip with synthetic touch events, and its new place must show in MenuRegistry, in the saved
 * order string and, after the menus are reloaded, in the speed menu dialog built by
 * ActivityNavigator. setUp empties the saved order and reloads the menus so every run starts from
 * the default list.
 */
package com.gardatro.gui.options.menuplaybackspeedconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.gardatro.components.options.Options;
import com.gardatro.gui.components.TouchInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityNavigator;
import unnamed.AppConfig;
import unnamed.CheckableReorderList;
import unnamed.MenuRegistry;
import unnamed.OptionsStore;
import unnamed.ScrobbleSettings;
import unnamed.SelectableItem;

@RunWith(RobolectricTestRunner.class)
public class MenuPlaybackSpeedConfigurationControllerTest {

    @Before
    public void setUp() {
        new File(AppConfig.appDir).mkdirs();
        OptionsStore.ensureLoaded();
        Options.useExperimentalPlayerMode = true;
        Options.menuPlaybackSpeedOrder = "";
        MenuRegistry.loadMenus(RuntimeEnvironment.getApplication());
    }

    /**
     * Down, move and up events all use the list's own coordinates, because they are dispatched to
     * the list rather than to a row.
     */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Adds the row's left edge and the left offsets of the grip and each parent below the row,
     * then half the grip's width, giving the grip's centre in list coordinates so the drag starts
     * on the grip.
     */
    private static float gripX(View row) {
        View grip = row.findViewById(TouchInterceptor.GRIP_ID);
        float x = row.getLeft();
        for (View v = grip; v != row; v = (View) v.getParent())
            x += v.getLeft();
        return x + grip.getWidth() / 2f;
    }

    /**
     * Reads the labels of the latest dialog's list adapter in order, using each item's toString.
     */
    private static List<String> speedMenuLabels() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++)
            labels.add(items.getItem(i).toString());
        return labels;
    }

    @Test
    public void checkedAndDraggedEntryKeepsItsPlaceInTheSpeedMenu() throws Exception {
        ActivityController<MenuPlaybackSpeedConfigurationController> controller =
                Robolectric.buildActivity(MenuPlaybackSpeedConfigurationController.class).setup();
        // Idling lets the list lay out its rows so getChildAt and the row positions are available.
        shadowOf(Looper.getMainLooper()).idle();
        CheckableReorderList list = (CheckableReorderList) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

        // Row 0 is "2.00x", off by default: tapping its label checks it.
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        first.getChildAt(1).performClick();
        // Its grip drags it onto row 5.
        View target = list.getChildAt(5);
        // Only y changes between events, from the middle of row 0 to the middle of row 5, which
        // moves "2.00x" to index 5.
        touch(list, MotionEvent.ACTION_DOWN, gripX(first), first.getTop() + first.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, gripX(first), target.getTop() + target.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, gripX(first), target.getTop() + target.getHeight() / 2f);
        assertEquals("2.00x", MenuRegistry.playbackSpeedMenuItems.get(5).getSessionKey());
        // The saved order is checked after pause and stop, by its first entry.
        controller.pause().stop();
        assertTrue(Options.menuPlaybackSpeedOrder.startsWith("MENU_SET_500,0;"));

        // After a restart the menus are rebuilt from the saved order, and the speed menu shows it.
        MenuRegistry.loadMenus(RuntimeEnvironment.getApplication());
        // After the reload the moved entry is still at index 5 and still checked.
        SelectableItem moved = (SelectableItem) MenuRegistry.playbackSpeedMenuItems.get(5);
        assertEquals("MENU_SET_600", moved.subtitle);
        assertTrue(moved.isScrobbling());
        // The expected labels are those of the checked entries in menu order; the moved entry is
        // the third checked one, hence index 2 below.
        List<String> expected = new ArrayList<String>();
        for (ScrobbleSettings item : MenuRegistry.playbackSpeedMenuItems)
            if (item.isScrobbling())
                expected.add(ActivityNavigator.buildSpeedMenuItem(controller.get(), (SelectableItem) item).getLabel());
        ActivityNavigator.showPlaybackSpeedOnUiThread(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, speedMenuLabels());
        assertEquals(expected.get(2), ActivityNavigator.buildSpeedMenuItem(controller.get(), moved).getLabel());
    }
}
