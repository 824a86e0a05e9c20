/*
 * Base for a radio stream connection whose read loop runs on its own thread. A subclass implements
 * connect using openConnection, writeBytes and the read helpers; createThread and then start
 * launch its run(). The subclass passes audio bytes, title data and state events to one
 * RadioListener through the notify methods. stop clears the running flag, which the loop polls
 * through isRunning, and calls cleanup.
 */
package unnamed;

import com.gardatro.playback.PlayerService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

public abstract class RadioConnection implements Runnable {

    /**
     * Static fields initialize in textual order, so READY, STOP and RECONNECT get 0, 1 and 2.
     * Reordering these lines changes the values.
     */
    private static int stateCounter = 0;

    public static final int STATE_READY = stateCounter++;
    public static final int STATE_STOP = stateCounter++;
    public static final int STATE_RECONNECT = stateCounter++;

    protected final String url;

    private Socket socket;
    private OutputStream output;
    private DataInputStream input;

    /**
     * Volatile because stop() and the read loop run on different threads.
     */
    private volatile boolean running = false;

    private Thread thread;

    protected RadioListener listener;

    public RadioConnection(String url) {
        this.url = url;
    }

    /**
     * A Thread can be started only once, so after a reconnect a new one must be created before
     * start; start() itself never creates one.
     */
    public final void createThread() {
        thread = new Thread(this);
        thread.setName("RADIO_THREAD");
    }


    /**
     * running is set before the thread launches so its loop does not exit at once. A thread that
     * is already alive is left alone, and onStart runs on every call.
     */
    public final void start() {
        running = true;
        if (thread != null && !thread.isAlive()) {
            thread.start();
        }
        onStart();
    }

    public final void pause() {
        onPause();
    }

    /**
     * Only the first call after start runs cleanup; repeated calls do nothing.
     */
    public final void stop() {
        if (running) {
            running = false;
            cleanup();
        }
    }

    public abstract void connect() throws IOException;

    protected abstract void onPause();

    protected abstract void onStart();

    protected abstract void cleanup();

    public final void setListener(RadioListener listener) {
        this.listener = listener;
    }

    protected final boolean isRunning() {
        return running;
    }

    protected final void openConnection() throws IOException {
        URL url = new URL(this.url);
        if (url.getHost().trim().equals("") || url.getPort() == -1) {
            if (url.getHost().trim().equals("")) {
                DialogUtils2.postToast("WARNING: Invalid host", PlayerService.getInstance());
            } else if (url.getPort() == -1) {
                DialogUtils2.postToast("WARNING: Invalid port", PlayerService.getInstance());
            }
        } else {
            socket = new Socket(url.getHost(), url.getPort());
            socket.setKeepAlive(true);
            input = new DataInputStream(socket.getInputStream());
            output = socket.getOutputStream();
        }
    }

    /**
     * Closing the socket also closes its input stream. Errors while closing are only logged.
     */
    protected final void closeConnection() {
        if (socket != null && socket.isConnected()) {
            try {
                output.flush();
                output.close();
                socket.close();
            } catch (IOException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    protected final void writeBytes(byte[] b) throws IOException {
        output.write(b);
        output.flush();
    }

    protected final void readFully(byte[] data) throws IOException {
        input.readFully(data);
    }

    protected final String readLine() throws IOException {
        return input.readLine();
    }

    protected final int readByte() throws IOException {
        return input.read();
    }

    protected final void notifyAudioData(byte[] data) {
        if (listener != null) listener.onAudioData(data);
    }

    protected final void notifyTrackInfo(String artist, String track, String album) {
        if (listener != null) listener.onTrackInfo(artist, track, album);
    }

    protected final void notifyEvent(int event) {
        if (listener != null) listener.onConnectionEvent(event);
    }

}
