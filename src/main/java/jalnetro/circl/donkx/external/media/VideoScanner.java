/*
 * Walks the whole external storage tree depth first from its root and collects each file whose
 * extension is in a fixed list. The result is a new list of VideoFile in directory listing order,
 * with each size given as the byte count in decimal text.
 */
package jalnetro.circl.donkx.external.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds the video files on the external storage by walking it for video file extensions.
 */
public class VideoScanner {
    /**
     * Kept in lowercase because names are lowercased with Locale.US before the lookup, so CLIP.MP4
     * and clip.mp4 both match.
     */
    private static final List<String> EXTENSIONS = Arrays.asList(
            "mp4", "3gp", "3g2", "mkv", "webm", "avi", "flv", "mov", "m4v", "mpg", "mpeg", "ts", "wmv");

    public static ArrayList<VideoFile> getVideos(Context context) {
        ArrayList<VideoFile> videos = new ArrayList<VideoFile>();
        scan(Environment.getExternalStorageDirectory(), videos);
        return videos;
    }

    private static void scan(File dir, ArrayList<VideoFile> videos) {
        // listFiles is null for a folder that cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // dot > 0 skips names with no dot (-1) and names whose only dot is the first
            // character, such as ".mp4"; for folders the value is computed but not used.
            int dot = name.lastIndexOf('.');
            if (file.isDirectory()) {
                scan(file, videos);
            } else if (dot > 0 && EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                videos.add(new VideoFile(name, file.getPath(), String.valueOf(file.length())));
            }
        }
    }
}
