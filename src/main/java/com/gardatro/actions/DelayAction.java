/*
 * Debounces through one static timestamp shared by every subclass: subclasses checking isDebounced
 * skip work within 500 ms of the last accepted DelayAction.
 */
package com.gardatro.actions;

public abstract class DelayAction extends Action {
	public volatile static long lastActionTime = 0;

	public boolean isWithinInterval(long interval) {
		if (System.currentTimeMillis() - lastActionTime < interval) {
			return true;
		} else {
			lastActionTime = System.currentTimeMillis();
			return false;
		}
	}

	public boolean isDebounced() {
		return isWithinInterval(500);
	}
}
