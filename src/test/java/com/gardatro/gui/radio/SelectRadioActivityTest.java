package com.gardatro.gui.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.gardatro.MainActivity;
import com.gardatro.playback.PlayerService;
import com.gardatro.playback.PlayerServiceRule;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlayerServiceClient;
import unnamed.RadioMediaPlayer;
import unnamed.RadioStationPickerView;

@RunWith(RobolectricTestRunner.class)
public class SelectRadioActivityTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    @Test
    public void anEnteredStreamUrlIsPlayedByTheRadioEngine() throws Exception {
        final byte[] mp3 = readAll(getClass().getResourceAsStream("/audio/tone.mp3"));
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread() { public void run() { try { while (true) { final Socket s = server.accept(); new Thread() { public void run() { try {
            s.getInputStream().read(new byte[4096]);
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint:8192\r\n\r\n".getBytes());
            int pos = 0;
            while (true) { byte[] chunk = new byte[8192]; for (int i = 0; i < chunk.length; i++) { chunk[i] = mp3[pos]; pos = (pos + 1) % mp3.length; } out.write(chunk); out.write(0); out.flush(); Thread.sleep(50);} } catch (Exception e) {} } }.start(); } } catch (Exception e) {} } };
        t.setDaemon(true); t.start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/stream";

        SelectRadioActivity screen = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
        RadioStationPickerView picker = (RadioStationPickerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        picker.getUrlInputComponent().setText(url);
        picker.getOkButton().performClick();

        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerService.getPlayer() instanceof RadioMediaPlayer && PlayerServiceClient.isPlaying();
            }
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the stream is kept as a station the screen lists the next time
        SelectRadioActivity again = Robolectric.buildActivity(SelectRadioActivity.class).setup().get();
        RadioStationPickerView stations = (RadioStationPickerView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, stations.getList().getAdapter().getCount());
        assertEquals(url, ((RadioStation) stations.getList().getAdapter().getItem(0)).getUrl());
        server.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096]; int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }
}
