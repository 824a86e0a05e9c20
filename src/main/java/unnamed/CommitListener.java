package unnamed;

/**
 * Told when the user commits the text of an input view (UrlHistoryView calls it on Enter).
 */
public interface CommitListener {

	void commit();
}
