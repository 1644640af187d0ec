package app.model;

import java.util.List;

/**
 * Mutable pair of a title and a list of KeyValueEntry items; getItems returns the stored list
 * itself, so changes made through it show here.
 */
public class SearchResult {

    private String title;
    /**
     * Null until setItems is called.
     */
    private List<KeyValueEntry> items;

    public String getTitle() {
        return title;
    }

    public List<KeyValueEntry> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<KeyValueEntry> items) {
        this.items = items;
    }


}
