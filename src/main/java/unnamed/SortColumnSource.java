package unnamed;

import java.util.List;

import unnamed.Sorting.SortField;
import unnamed.Sorting.SortOrder;

/**
 * getSortColumns should get only fields that getSupportedSortTypes returns, since the
 * implementations throw for any other field.
 */
public interface SortColumnSource extends SortOptions {
	List<SortTerm<String, Boolean, SortOrder>> getSortColumns(SortField type, SortOrder order);
}
