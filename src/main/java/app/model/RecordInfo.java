package app.model;

/**
 * Plain data holder. Time starts at 0 and the other references start null until their setters run.
 */
public class RecordInfo {

    private long time = 0;

    public long getTime() {
        return time;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String summary;

    public String getSummary() {
        return summary;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private int category;

    public int getCategory() {
        return category;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(int category) {
        this.category = category;
    }


}
