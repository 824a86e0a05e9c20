/*
 * Holds the parts of a SQL SELECT and renders them as text. toString joins the columns, the table
 * with its optional alias, an optional WHERE and an ORDER BY built by buildOrderBy.
 * MediaSortClauseProvider also calls buildOrderBy on its own.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortOrder;

public class SelectStatement {
	private String columns;
	private String table;
	private String alias;
	private String whereClause;
	/**
	 * Package-private, unlike the other fields; a null or empty list means no ORDER BY is emitted.
	 */
	List<SortTerm<String, Boolean, SortOrder>> orderBy;

	public SelectStatement(String columns, String table, String alias,
			String whereClause,List<SortTerm<String, Boolean, SortOrder>> orderBy) {
		this.columns = columns;
		this.table = table;
		this.alias = alias;
		this.whereClause = whereClause;
		this.orderBy = orderBy;
	}

	public String getColumns() {
		StringBuilder builder = new StringBuilder();
		// A null, empty or blank column list selects every column with "*".
		if (StringUtils.isBlank(columns)) {
			builder.append("*");
		} else {
			builder.append(columns);
		}
		return builder.toString();
	}

	public String getAlias() {
		return alias;
	}

	public String getTableExpression() {
		StringBuilder builder = new StringBuilder(table);
		if (getAlias() != null) {
			builder.append(" AS ").append(getAlias());
		}
		return builder.toString();
	}

	public String getWhereClause() {
		return whereClause;
	}

	public String getOrderByClause() {
		// Returns the clause body without the ORDER BY keyword, or an empty string when there are
		// no terms.
		return orderBy != null && orderBy.size() > 0
				? buildOrderBy(orderBy, getAlias()) : "";
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("SELECT ");
		builder.append(getColumns());
		builder.append(" FROM ").append(getTableExpression());
		if (!StringUtils.isBlank(whereClause)) {
			builder.append(" WHERE ").append(getWhereClause());
		}
		
		if (orderBy != null && orderBy.size() > 0) {
			builder.append(" ORDER BY ").append(buildOrderBy(orderBy,
					getAlias()));
		}
		return builder.toString();
	}
	
	/**
	 * Each term's Boolean flag wraps its column in lower(), qualified with the alias when one is
	 * given, and unflagged columns are never qualified. With alias m and titleOrder terms, this
	 * gives "lower(m.TITLE_LOWER) X, ID X", where X is the order's string form.
	 */
	public static String buildOrderBy(List<SortTerm<String, Boolean, SortOrder>> list,
			String tableAlias) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i != 0) {
				builder.append(", ");
			}
			if (list.get(i).getSecond() == true) {
				if (tableAlias != null) {
					builder.append("lower(").append(tableAlias).append(".")
							.append(list.get(i).getFirst()).append(")");
				} else {
					builder.append("lower(").append(list.get(i).getFirst()).append(")");
				}
			} else {
				builder.append(list.get(i).getFirst());
			}
			builder.append(" ").append(list.get(i).getThird());
		}
		return builder.toString();
	}
}
