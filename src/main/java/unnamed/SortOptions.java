/*
 * Reports which sort fields an implementation accepts.
 */
package unnamed;

import unnamed.SortSchema.SortField;

public interface SortOptions {
	public SortField[] getSupportedSortTypes();
	
}
