/*
 * Keeps a process-wide set of Syncable listeners. While started, it calls sync(false) on each of
 * them every 500 ms from a background Timer thread, with the first run 500 ms after start. All
 * static entry points lock the class, so register, unregister, start, stop and a sync pass never
 * run at the same time.
 */
package unnamed;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class Synchronizer
{
  private static Synchronizer instance;
  private Timer syncTimer;
  private TimerTask syncTask;
  private boolean running;
  /**
   * WeakHashMap keys: a listener that nothing else references drops out without unregister.
   */
  private Map<Syncable, Void> listeners = new WeakHashMap();

  private static Synchronizer getInstance()
  {
    if (instance == null)
    {
      instance = new Synchronizer();
    }

    return instance;
  }

  private Synchronizer()
  {
  }

  public static synchronized void start()
  {
    // Calling start while running does nothing. stop cancels both the timer and the task, so a
    // later start creates new ones.
    if (!getInstance().running)
    {
      getInstance().syncTimer = new Timer("Synchronizer timer");
      getInstance().syncTask  = new SyncTask();

      getInstance().syncTimer.scheduleAtFixedRate(getInstance().syncTask, 500, 500);
      getInstance().running = true;
    }
  }

  public static synchronized void stop()
  {
    if (getInstance().running)
    {
      getInstance().syncTimer.cancel();
      getInstance().syncTimer = null;
      getInstance().syncTask.cancel();
      getInstance().syncTask = null;
      getInstance().running = false;
    }
  }

  public static synchronized void syncAll(boolean force)
  {
    if (getInstance().listeners != null)
    {
      for (Syncable listener : getInstance().listeners.keySet())
      {
        listener.sync(force);
      }
    }
  }

  public static synchronized void register(Syncable listener)
  {
    getInstance().listeners.put(listener, null);
  }

  public static synchronized void unregister(Syncable listener)
  {
    getInstance().listeners.remove(listener);
  }

  static class SyncTask extends TimerTask
  {
    private SyncTask()
    {
    }

    @Override
    public void run()
    {
      syncAll(false);
    }
  }
}
