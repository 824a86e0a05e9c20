package unnamed;

public class Signal {
	private final Object lock = new Object();
	private boolean signaled = false;
	private boolean autoReset = false;

	/**
	 * Wait until signaled (interrupts are ignored), then clear the signal
	 * unless autoReset is set.
	 */
	public void await() {
		synchronized (lock) {
			while (!signaled) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (!autoReset) {
				signaled = false;
			}
		}
	}

	/**
	 * Set signaled to true.
	 */
	public void signal() {
		synchronized (lock) {
			signaled = true;
			// notify wakes one waiter. With autoReset off that waiter clears the flag, so each
			// signal releases one await.
			lock.notify();
		}
	}
}
