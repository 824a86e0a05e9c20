/*
 * Keeps a random visiting order over list indices, plus a cursor into it. The constructor fixes
 * the order once, the move methods step the cursor within its bounds, and getCurrent reads the
 * index under it.
 */
package unnamed;

import java.util.Random;

public class ShuffleOrder {
	private int[] order;
	private int position;

	// currentPosition always comes first; the remaining indices follow it
	// in shuffled order
	public ShuffleOrder(int listSize, int currentPosition) {
		// An empty list, or a position outside 0..listSize-1, is rejected with a RuntimeException.
		if (listSize <= 0 || currentPosition < 0
				|| currentPosition > listSize - 1) {
			throw new RuntimeException("Wrong arguments listSize = " + listSize
					+ "; currentPosition = " + currentPosition);
		}
		int[] numbers = new int[listSize - 1];
		// Fills numbers with every index except currentPosition by skipping k past it. For
		// example, listSize 4 and currentPosition 1 give 0, 2, 3.
		for (int i = 0, k = 0; i < listSize - 1; i++, k++) {
			if (k == currentPosition)
				k++;
			numbers[i] = k;
		}
		shuffle(numbers);
		order = new int[listSize];
		order[0] = currentPosition;
		System.arraycopy(numbers, 0, order, 1, numbers.length);
		// start at the first element
		position = 0;
	}

	public boolean isAtStart() {
		return (position == 0);
	}

	/**
	 * For a one-element list the cursor starts at the end, so moveNext returns false at once.
	 */
	public boolean isAtEnd() {
		return (position >= order.length - 1);
	}

	public boolean moveNext() {
		boolean hasCurrent = false;
		if (isAtEnd()) {
			hasCurrent = false;
		} else {
			hasCurrent = true;
			position++;
		}
		return hasCurrent;
	}

	public void moveFirst() {
		position = 0;
	}

	public void moveLast() {
		position = order.length - 1;
	}

	public boolean movePrevious() {
		boolean hasCurrent = false;
		if (isAtStart()) {
			hasCurrent = false;
		} else {
			hasCurrent = true;
			position--;
		}
		return hasCurrent;
	}

	public int getCurrent() {
		return order[position];
	}

	/**
	 * Fisher–Yates: each slot from the end swaps with a random slot at or below it.
	 */
	private void shuffle(int[] arr) {
		Random r = new Random();
		for (int i = arr.length - 1; i > 0; i--) {
			int randomPosition = r.nextInt(i + 1);
			int temp = arr[randomPosition];
			arr[randomPosition] = arr[i];
			arr[i] = temp;
		}
	}

	// Random index below bound other than excludedIndex; -1 if bound is not
	// positive
	public static int randomIndexExcluding(int bound, int excludedIndex) {
		if (bound <= 0) {
			return -1;
		}
		// With bound 1 the only index, 0, is returned even if it is the excluded one. Otherwise it
		// keeps drawing until the result differs from excludedIndex.
		if (bound == 1) {
			return 0;
		}
		Random r = new Random();
		int randomIndex = excludedIndex;
		while (randomIndex == excludedIndex) {
			randomIndex = r.nextInt(bound);
		}
		return randomIndex;
	}
}
