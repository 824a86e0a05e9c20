package com.gardatro.rss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gardatro.components.options.Options;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.StubServer;
import unnamed.DatabaseManager;

/**
 * For the podcast tests: the stand-in server over a copy of src/test/resources/podcasts, the app's
 * service addresses pointed at it, a Wi-Fi connection, and the host's part of running the services
 * the app starts.
 */
public class PodcastTestHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final File data;
    public final StubServer server;
    private final Map<String, Service> services = new HashMap<String, Service>();
    /** Class names of the services started so far, in order. */
    public final List<String> started = new ArrayList<String>();
    private final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();
    private final List<String> adopted = new ArrayList<String>();
    private int startId = 1;

    public PodcastTestHost() throws Exception {
        data = Files.createTempDirectory("podcast-stand-in").toFile();
        Path from = Paths.get(PodcastTestHost.class.getResource("/podcasts").toURI());
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // the database is process-wide: each test starts on its own (unless this test's player
        // has already opened it)
        if (DatabaseManager.peekInstance() == null || !app.equals(databaseContext())) {
            DatabaseManager.release();
            DatabaseManager.initialize(app);
        }
        server = new StubServer(0, data);
        Options.darFmLoginUrl = server.baseUrl();
        Options.darFmApiUrl = server.baseUrl();
        Options.feedlyUrl = server.baseUrl();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Object databaseContext() throws Exception {
        java.lang.reflect.Field context = DatabaseManager.class.getDeclaredField("context");
        context.setAccessible(true);
        Object c = context.get(DatabaseManager.peekInstance());
        return c instanceof android.content.ContextWrapper && !(c instanceof Application)
                ? ((android.content.ContextWrapper) c).getApplicationContext() : c;
    }

    /** Runs the main looper and the started services until the condition holds (or fails after the timeout). */
    public void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the host until the app has sent no broadcast for a second: the library's scans have
     * settled (their broadcasts make the player rebuild its playlist).
     */
    public void settle() throws Exception {
        final long[] last = {-1, 0};
        runUntil(() -> {
            int sent = shadowOf(app).getBroadcastIntents().size();
            if (sent != last[0]) {
                last[0] = sent;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        }, 30000);
    }

    /** A service that the test runs itself (such as the player): its starts go to that instance. */
    public void adopt(Service service) {
        services.put(service.getClass().getName(), service);
        adopted.add(service.getClass().getName());
    }

    /**
     * As the system does: creates a started service when it is not running, delivers its start
     * intents, and destroys it once it has stopped itself with its latest start id.
     */
    public void runStartedServices() throws Exception {
        for (String name : new ArrayList<String>(services.keySet())) {
            Service service = services.get(name);
            ShadowService shadow = shadowOf(service);
            if (!adopted.contains(name) && shadow.isStoppedBySelf() && (shadow.getStopSelfId() == lastStartIds.get(name)
                    || shadow.getStopSelfResultId() == lastStartIds.get(name))) {
                service.onDestroy();
                services.remove(name);
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            started.add(name);
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            lastStartIds.put(name, startId);
            service.onStartCommand(intent, 0, startId++);
        }
    }

    /** Stops the stand-in (tests of an unreachable server call it early). */
    public void stopServer() {
        server.stop();
    }

    /** Ends the services the app started and the stand-in (the next host starts a new database). */
    public void stop() {
        server.stop();
        for (Map.Entry<String, Service> service : services.entrySet()) {
            if (!adopted.contains(service.getKey())) service.getValue().onDestroy();
        }
    }
}
