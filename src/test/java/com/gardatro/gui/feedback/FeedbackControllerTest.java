/*
 * Sends a feedback message through the screens and checks that it arrives at a local stub server.
 * The form is opened from FileListActivity's menu, previewed in PreviewFeedbackController, then
 * sent. The post lands as a file under the temporary folder, and the screen shows a thanks toast.
 * PlayerServiceRule provides the player service for the screens.
 */
package com.gardatro.gui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.playback.PlayerServiceRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import unnamed.FeedbackView;

@RunWith(RobolectricTestRunner.class)
public class FeedbackControllerTest {

    /**
     * Its root serves as the stub server's folder, where posted files are written.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();
    private StubServer stub;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the stub pick a free port, and the feedback URL is aimed at its base URL.
        stub = new StubServer(0, folder.getRoot());
        Options.feedbackUrl = stub.baseUrl();
    }

    @After
    public void stopStandIn() {
        stub.stop();
    }

    @Test
    public void theMessageIsPreviewedThenPostedToTheCollector() throws Exception {
        // the screens' menu opens it
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Menu item 32 is the feedback entry, checked by its title before it is clicked.
        assertEquals(files.getString(R.string.SEND_FEEDBACK), shadowOf(files).getOptionsMenu().findItem(32).getTitle().toString());
        assertTrue(shadowOf(files).clickMenuItem(32));
        FeedbackController activity = Robolectric.buildActivity(FeedbackController.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        // The form is the first child of the content view and exposes its message field and
        // buttons.
        FeedbackView form = (FeedbackView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        form.getMsg().setText("The stream stops after a minute");

        form.getPreviewButton().performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        PreviewFeedbackController previewScreen =
                Robolectric.buildActivity(PreviewFeedbackController.class, preview).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) previewScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The preview text is the first child inside the scroll view's content.
        TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        // The preview puts "Message:" and a line break before the text that was typed.
        assertEquals("Message:\nThe stream stops after a minute", text.getText().toString());

        form.getSendButton().performClick();
        // The screen finishes as soon as it is sent, while the post itself goes out later, so the
        // file is polled.
        assertTrue(activity.isFinishing());
        File post = new File(folder.getRoot(), "traces/log/1.txt");
        String fields = "";
        // the collector may have made the file and not yet written it
        for (int i = 0; i < 100 && !fields.contains("logcat=The stream stops after a minute\n"); i++) {
            // Up to 100 rounds of 50 ms, reading the file again until the logcat field holds the
            // message.
            Thread.sleep(50);
            if (post.exists()) fields = new String(Files.readAllBytes(post.toPath()), "UTF-8");
        }
        // The file's content is the assert message, so a failure shows what arrived.
        assertTrue(fields, fields.contains("logcat=The stream stops after a minute\n"));

        String thanks = activity.getString(R.string.THANKS_FOR_YOUR_FEEDBACK);
        // The thanks toast is posted once sending ends, so the main looper is idled until it
        // appears.
        for (int i = 0; i < 100 && !thanks.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());
    }
}
