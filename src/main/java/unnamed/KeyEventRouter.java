package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.gardatro.components.options.Options;

/**
 * Converts multimedia key events into 4 kinds of actions:
 * single click, double click, triple click and long press.
 */
public class KeyEventRouter {

    public interface KeyActionListener {
        void onKeyAction(final int keyCode, final String clickType);
    }

    /**
     * -2 means no key seen yet. -1 marks a sequence closed by a long click or by the handler. Both
     * stay apart from the real key codes these fields hold.
     */
    private int lastKeyCode = -2;
    private long lastEventTime = 0;
    private int pendingKeyCode = -2;
    private long nextClickDeadline = -1;
    private int clickCount = 0;

    /** Single instance of the router */
    private static KeyEventRouter instance;

    /**
     * Returns the single instance of the KeyEventRouter, creating it with the given
     * listener and looper on the first call.
     * @param keyActionListener receiver of the detected actions.
     * @param looper looper the handler works on.
     * @return instance of the KeyEventRouter
     */
    public static synchronized KeyEventRouter getInstance(final KeyActionListener keyActionListener, final Looper looper) {
        // On later calls the listener and looper arguments are ignored.
        if (instance == null) {
            instance = new KeyEventRouter(keyActionListener, looper);
        }
        return instance;
    }

    /**
     * Makes sure options are loaded and creates the handler.
     * @param listener provided new KeyActionListener
     */
    private KeyEventRouter (final KeyActionListener listener, final Looper looper) {
        // Loads options first, because processKeyEvent reads Options.doubleOrTripleClickDelay.
        OptionsStore.ensureLoaded();
        handler = new KeyHandler(listener, looper);
    }

    /**
     * Processes a media key event.
     *
     * Analyzes keyEvent on the following things:<br>
     * 1) Long click;<br>
     * 2) Double click;<br>
     * 3) Triple click;<br>
     * then redirects it to the listener.
     * @param context Context passed on with the message
     * @param keyEvent KeyEvent to process.
     */
    public synchronized  void processKeyEvent (final Context context, final KeyEvent keyEvent) {
        final int keyCode;
        final long eventTime;

        // Mapping Play and Pause onto one code lets them count toward the same click sequence.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE
                ) {
            // Don't care about Play/Pause, replacing this key with simple click
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        } else {
            keyCode = keyEvent.getKeyCode();
        }

        // Event time in milliseconds.
        eventTime = keyEvent.getEventTime();

        Log.v("ASTROPLAYER", "processKeyEvent. keyCode = " + keyCode + ", eventTime = " + eventTime);

        switch(keyEvent.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (keyEvent.getRepeatCount() == 0) {
                lastKeyCode = keyCode;
                lastEventTime = eventTime;
            }
            break;
        case KeyEvent.ACTION_UP:
            // The key was held at least 500 ms. The long click is sent at once, not delayed.
            if (lastKeyCode == keyCode && (eventTime - lastEventTime) >= 500) {
                handler.sendMessage(createMessage(context, handler, KeyHandler.LONG_CLICK, keyCode));
                lastKeyCode = -1; // Prevent high speed next/previous handling.
                lastEventTime = 0;
            } else {
                // pendingKeyCode matches only while a sequence is open, since the handler resets
                // it after every delivered action.
                if (keyCode == pendingKeyCode) {
                    // The window is not extended by later clicks. With a 300 ms delay, a click at
                    // 1000 sets the deadline to 1300. A click at 1200 queues a double for 1300,
                    // and one at 1250 replaces it with a triple, still due at 1300.
                    if (eventTime > nextClickDeadline) {
                        // Last click was a single click, processing this like new single click.
                        handler.sendMessageDelayed(createMessage(context, handler, KeyHandler.SINGLE_CLICK, keyCode),
                                Options.doubleOrTripleClickDelay);
                        nextClickDeadline = eventTime + Options.doubleOrTripleClickDelay;
                        clickCount = 1;
                    } else {
                        if (clickCount == 1) {
                            // Somebody sent two single click commands quickly.
                            if (handler.hasMessages(KeyHandler.SINGLE_CLICK))
                                handler.removeMessages(KeyHandler.SINGLE_CLICK);
                            // Mark current event as a double click.
                            handler.sendMessageDelayed(createMessage(context, handler, KeyHandler.DOUBLE_CLICK, keyCode),
                                    nextClickDeadline - eventTime);
                        }
                        // From a fourth click on, clickCount only increases and the queued triple
                        // stands.
                        if (clickCount == 2) {
                            // Somebody sent two double click commands quickly.
                            if(handler.hasMessages(KeyHandler.DOUBLE_CLICK))
                                handler.removeMessages(KeyHandler.DOUBLE_CLICK);
                            // Mark current event as a triple click.
                            handler.sendMessageDelayed(createMessage(context, handler, KeyHandler.TRIPLE_CLICK, keyCode),
                                    nextClickDeadline - eventTime);
                        }
                        clickCount++;
                    }
                } else {
                    // Non-equal to last key code, processing this like new single click.
                    handler.sendMessageDelayed(createMessage(context, handler, KeyHandler.SINGLE_CLICK, keyCode),
                            Options.doubleOrTripleClickDelay);
                    nextClickDeadline = eventTime + Options.doubleOrTripleClickDelay;
                    clickCount = 1;
                }
            }
            // Set after long clicks too. The handler's reset to -1 then ends that sequence.
            pendingKeyCode = keyCode;
            break;
        }
    }

    /**
     * Creates message with message.arg1 which contains key code and message.obj with Context
     * for the KeyHandler.
     * @param context Context for processing
     * @param handler Handler which message should be related with.
     * @param what Message code by which KeyHandler will distinguish the message
     * @param keyCode original android.view.KeyEvent key code
     * @return new message prepared for sending to handler
     */
    private Message createMessage(final Context context, final Handler handler, final int what, final int keyCode) {
        final Message message;
        // The message targets this handler and carries the context as obj.
        message = handler.obtainMessage(what, context);
        message.arg1 = keyCode;
        return message;
    }

    private KeyHandler handler;
    
    /**
     * Class that can process 4 types of multimedia actions: single, double, triple clicks and long click.
     */
    public class KeyHandler extends Handler {
        
        public static final int SINGLE_CLICK = 1;
        public static final int DOUBLE_CLICK = 2;
        public static final int TRIPLE_CLICK = 3;
        public static final int LONG_CLICK = 4;
        
        private KeyActionListener listener;
        
        public KeyHandler(final KeyActionListener listener, final Looper looper) {
        	super(looper);
            this.listener = listener;
        }
        
        @Override
        public void handleMessage(final Message msg) {

            // A single click is reported as "" and an unknown what as null.
            String clickType = null;
            
            switch (msg.what){
                case SINGLE_CLICK:
                    clickType = "";
                    break;
                case DOUBLE_CLICK:
                    clickType = "Double";
                    break;
                case TRIPLE_CLICK:
                    clickType = "Triple";
                    break;
                case LONG_CLICK:
                    clickType = "Long";
                    break;
            }
            listener.onKeyAction(msg.arg1, clickType);
            // Every delivered action closes the sequence, so the next click starts a new one.
            pendingKeyCode = -1;
            clickCount = 0;
        }
    }
}
