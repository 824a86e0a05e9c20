package unnamed;

/**
 * Represents a fragment containing UI elements, 
 * that can be notified when player's state changes.
 */
public  interface Syncable {
    /**
     * Updates all UI elements of the fragment, which should represent fragment's state.
     * The fragment can be updated incrementally - only those elements which need to be updated because of state change,
     * or in full, if param fullSync is true.
     */
    public void sync(boolean fullSync);
}
