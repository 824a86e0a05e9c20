package unnamed;

/**
 * One ORDER BY term as SelectStatement.buildOrderBy reads it: first the column, second whether to
 * wrap it in lower(), third the direction.
 */
public class SortTerm<A, B, C> {
	private final A first;
	private final B second;
	private final C third;

	public SortTerm(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}
}
