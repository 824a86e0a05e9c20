package unnamed;

/**
 * A tab's fragment whose contextual action mode is closed when its tab is left.
 */
public interface ClearableActionFragment {
    void clearActionMode();
}
