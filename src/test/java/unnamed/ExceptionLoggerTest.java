/*
 * Starts a StubServer over a temporary folder, points Options.crashReportUrl at it and reports an
 * exception through ExceptionLogger.logException. The server stores the posted fields as a text
 * file, and the test checks that file for the package name, the caller's message and the exception
 * text.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.gardatro.components.options.Options;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExceptionLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aReportedExceptionIsPostedToTheCrashCollector() throws Exception {
        StubServer stub = new StubServer(0, folder.getRoot());
        try {
            Options.crashReportUrl = stub.baseUrl();
            ExceptionLogger.logException(new IllegalStateException("decoder lost sync"), true, "while playing");

            // The post is sent in the background, so the test polls for the stored file up to 100
            // times at 50 ms each (about 5 s) before reading it.
            File post = new File(folder.getRoot(), "traces/clientDar/1.txt");
            for (int i = 0; i < 100 && !post.exists(); i++) Thread.sleep(50);
            String fields = new String(Files.readAllBytes(post.toPath()), "UTF-8");
            assertTrue(fields, fields.contains("package_name=com.astroplayerdarfm\n"));
            // The message passed to logException heads the stacktrace field on its own line; the
            // exception's class and message follow later in the text.
            assertTrue(fields, fields.contains("stacktrace=while playing\n"));
            assertTrue(fields, fields.contains("IllegalStateException: decoder lost sync"));
        } finally {
            // Stopping the server in finally means a failed assertion does not leave it running.
            stub.stop();
        }
    }
}
