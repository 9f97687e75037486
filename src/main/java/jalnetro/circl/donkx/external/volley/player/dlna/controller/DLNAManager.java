package jalnetro.circl.donkx.external.volley.player.dlna.controller;

import java.util.ArrayList;

/**
 * Holds the media renderers known to the app. Nothing discovers renderers, so the list only
 * gets emptied by init().
 */
public class DLNAManager {
    private static DLNAManager instance;
    private final ArrayList<String> renderers = new ArrayList<String>();

    public static synchronized DLNAManager getInstance() {
        if (instance == null) {
            instance = new DLNAManager();
        }
        return instance;
    }

    public void init() {
        renderers.clear();
    }
}
