package jalnetro.circl.donkx.external.volley.player.model;

import java.util.ArrayList;

/**
 * A titled group of video urls, one entry of the player's chooser.
 */
public class VideoGroup {
    private String title;
    private ArrayList<VideoUrl> videoUrls;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VideoUrl> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(ArrayList<VideoUrl> videoUrls) {
        this.videoUrls = videoUrls;
    }
}
