package app.model;

import java.util.List;

public class SearchResult {

    private String title;
    /**
     * Raw List, and null until setItems is called.
     */
    private List items;

    public String getTitle() {
        return title;
    }

    public List getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List items) {
        this.items = items;
    }


}
