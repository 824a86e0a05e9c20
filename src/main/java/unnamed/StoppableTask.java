package unnamed;

/**
 * StoppableTask contains a task that can be stopped.
 */
public abstract class StoppableTask {
    private volatile boolean stopped;
    /**
     * Holds the task from the latest createNoOp; the previous one is stopped when a new one is
     * made.
     */
    private static StoppableTask current = null;

    /**
     * Stop this task.
     */
    public synchronized final void stop() {
        // stop and execute share the instance lock, so stop waits for a running onExecute to
        // finish, and later execute calls do nothing.
        this.stopped = true;
    }
    
    /**
     * Returns true if task was stopped.
     * 
     * @return
     */
    public final boolean isStopped() {
        return this.stopped;
    }

    /**
     * Do what needs be done. This will differ depending on
     * how you want to interrupt the work.
     * 
     * @param params
     */
    public synchronized final void execute(Object... params) {
        // This only runs if it has not been stopped.
        if (!this.stopped) {
        	onExecute(params);
        }
    }
    
    /**
     * Stops the previously created task and returns a new one that does nothing.
     * 
     * @return
     */
	public static StoppableTask createNoOp() {
		if (current != null) {
			current.stop();
		}
		
		current = new StoppableTask() {
			@Override
			public void onExecute(Object... params) {
			}
		};
		
		return current;
	}
	
	/**
	 * The work run by execute() while the task is not stopped.
	 * 
	 * @param params
	 */
	public abstract void onExecute(Object... params);
}
