/*
 * List entry with a title, subtitle, selection flag and rank, size and id numbers. It also serves
 * as ScrobbleSettings, with the title as the session key and the selected flag as the scrobbling
 * flag.
 */
package unnamed;

public class SelectableItem implements ScrobbleSettings {
    public String title;
    public String subtitle;
    public boolean selected;
    public int rank, size, id;


    public SelectableItem(String title, int id, boolean stored, int rank, int size, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = stored;
        this.rank = rank;
        this.size = size;
        this.id = id;
    }

    @Override
    public String getSessionKey() {
        return title;
    }

    @Override
    public boolean isScrobbling() {
        return selected;
    }

    @Override
    public void setScrobbling(boolean scrobbling) {
        selected = scrobbling;
    }
}
