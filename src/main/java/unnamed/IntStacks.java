/*
 * Keeps two independent last-in-first-out stacks of ints, stored widened to Long, with a push and
 * a pop for each.
 */
package unnamed;

import java.util.Stack;

public class IntStacks {
	private Stack<Long> firstStack = new Stack<Long>();
	private Stack<Long> secondStack = new Stack<Long>();
	
	public void pushFirst(int val) {
		long longVal = val;
		
		firstStack.push(longVal);
	}
	
	public int popFirst() {
		int result;
		
		if (firstStack.size() > 0) {
			result = (int)(long)firstStack.pop();
		}
		else {
			// An empty stack yields -1, which callers cannot tell apart from a pushed -1.
			result = -1;
		}
		
		return result;
	}
	
	public void pushSecond(int val) {
		long longVal = val;
		
		secondStack.push(longVal);
	}
	
	public int popSecond() {
		int result;
		
		if (secondStack.size() > 0) {
			result = (int)(long)secondStack.pop();
		}
		else {
			result = -1;
		}
		
		return result;
	}
}
