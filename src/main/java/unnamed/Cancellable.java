package unnamed;

/**
 * Something whose pending work or listener can be dropped.
 */
public interface Cancellable {

	void reset();
}
