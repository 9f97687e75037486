/*
 * A plain holder for one result entry: nine string fields, each read and written through its own
 * getter and setter, with no checks on what is stored.
 */
package jalnetro.circl.donkx.mango.main.data;

/** One entry of a result list: a video, a track, a channel or a link. */
public class VideoItem {
    /**
     * All nine fields start as null and this class never fills them, so code reading an entry must
     * handle null for any field it did not set.
     */
    private String type, title, description, date, thumbnail, link, bookmark, action, open;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getBookmark() { return bookmark; }
    public void setBookmark(String bookmark) { this.bookmark = bookmark; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getOpen() { return open; }
    public void setOpen(String open) { this.open = open; }
}
