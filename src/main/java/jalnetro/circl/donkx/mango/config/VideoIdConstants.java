package jalnetro.circl.donkx.mango.config;

/**
 * Constants for the YouTube player screen (TPLAYR).
 */
public class VideoIdConstants {
    /** The YouTube API key: a placeholder; the player stand-in only checks that it is not empty. */
    public static final String DEVELOPER_KEY = "PLACEHOLDER-DEVELOPER-KEY";
}
