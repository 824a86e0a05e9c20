/*
 * Menu entry pairing a fixed display label with work that subclasses perform in execute.
 */
package unnamed;

public abstract class MenuAction {
    private final String label;

    public MenuAction(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public abstract void execute() ;
}
