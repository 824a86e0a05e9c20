/*
 * Adds to SortOptions a mapping from a sort field and direction to ordered SortTerm columns.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public interface SortColumnSource extends SortOptions {
	List<SortTerm<String, Boolean, SortOrder>> getSortColumns(SortField type, SortOrder order);
}
