/*
 * Callback for a choice: onItem receives one value, and onItems receives a group of values.
 */
package unnamed;

import java.util.List;

public interface SelectionListener<T> {
	
	void onItem(T item);
	
	void onItems(List<T> items);
	
}
