/*
 * Control bar that inflates its layout and wires its buttons, seek bar and two spinners to a
 * ControlListener, while its player drives it through setVideos, setPlaying, setProgress and
 * setScreenMode. setControlListener must run before the user touches anything, because every
 * handler calls the listener directly. A user's choice updates the indexes, refills the url
 * spinner when the group changes and hands the chosen VideoUrl to onSelect. A seek is reported
 * only when the thumb is released.
 */
package jalnetro.circl.donkx.external.volley.player.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.player.model.VideoGroup;
import jalnetro.circl.donkx.external.volley.player.model.VideoUrl;

/**
 * The video player's control bar: play/pause, a seek bar with the current and total times,
 * expand/shrink, close, and two spinners choosing the loaded group and one of its urls.
 */
public class MediaController extends LinearLayout {
    /**
     * These modes only change which icon the screen button shows.
     */
    public enum ScreenMode { EXPAND, SHRINK }

    /**
     * What the bar reports to its player.
     */
    interface ControlListener {
        void onPlayPause();
        /**
         * Position in milliseconds, the same unit the seek bar holds after setProgress.
         */
        void onSeekTo(int ms);
        void onSwitchScreen();
        void onClose();
        /**
         * Called only for a url the user newly chose, not for the selection made by setVideos.
         */
        void onSelect(VideoUrl videoUrl);
    }

    private ControlListener listener;
    private ImageButton playButton;
    private ImageButton screenButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    private Spinner groupSpinner;
    private Spinner urlSpinner;
    private ArrayList<VideoGroup> groups;
    /**
     * Index into groups of the group shown in groupSpinner.
     */
    private int group;
    /**
     * Index into the current group's videoUrls shown in urlSpinner; it is reset to 0 on each group
     * change.
     */
    private int url;
    /**
     * True while the user drags the thumb, from onStartTrackingTouch to onStopTrackingTouch.
     */
    private boolean tracking;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.palpr_media_controller, this);
        playButton = (ImageButton) findViewById(R.id.palpr_play);
        screenButton = (ImageButton) findViewById(R.id.palpr_screen);
        seekBar = (SeekBar) findViewById(R.id.palpr_seek);
        currentTime = (TextView) findViewById(R.id.palpr_time);
        totalTime = (TextView) findViewById(R.id.palpr_total);
        groupSpinner = (Spinner) findViewById(R.id.palpr_groups);
        urlSpinner = (Spinner) findViewById(R.id.palpr_urls);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayPause();
            }
        });
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwitchScreen();
            }
        });
        findViewById(R.id.palpr_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only a drag by the user updates the label here; setProgress sets the label
                // itself for playback updates.
                if (fromUser) {
                    currentTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // The seek is sent once, at release, with the thumb's final position in ms.
                listener.onSeekTo(bar.getProgress());
            }
        });
        // A spinner also reports the selection it was given, so only a change is passed on.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's report of the index set by setVideos equals group and is dropped.
                if (position != group) {
                    group = position;
                    // A new group starts at its first url; the refilled url spinner then reports
                    // position 0, which equals url and is not sent again. The group needs at least
                    // one url.
                    url = 0;
                    showUrls();
                    listener.onSelect(groups.get(group).getVideoUrls().get(url));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        urlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != url) {
                    url = position;
                    listener.onSelect(groups.get(group).getVideoUrls().get(url));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the spinners with the groups and the urls of the given group, showing that url.
     */
    void setVideos(ArrayList<VideoGroup> groups, int group, int url) {
        // The fields are set before the spinners, so the selection events the spinners raise
        // compare equal and reach no listener.
        this.groups = groups;
        this.group = group;
        this.url = url;
        ArrayList<String> titles = new ArrayList<String>();
        for (VideoGroup videoGroup : groups) {
            titles.add(videoGroup.getTitle());
        }
        groupSpinner.setAdapter(adapter(titles));
        // Example: group 1 and url 2 show the second title and the third url of that group, so
        // both indexes must be in range.
        groupSpinner.setSelection(group);
        showUrls();
        urlSpinner.setSelection(url);
    }

    /**
     * Depends on group, so it runs after group is set or changed.
     */
    private void showUrls() {
        ArrayList<String> names = new ArrayList<String>();
        for (VideoUrl videoUrl : groups.get(group).getVideoUrls()) {
            names.add(videoUrl.getName());
        }
        urlSpinner.setAdapter(adapter(names));
    }

    private ArrayAdapter<String> adapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.palpr_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Both values are in ms; the seek bar's max becomes the duration, so its progress is in ms as
     * well.
     */
    void setProgress(int position, int duration) {
        // While the thumb is dragged the bar shows the finger, not the playback.
        if (tracking) {
            return;
        }
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        currentTime.setText(format(position));
        totalTime.setText(format(duration));
    }

    /**
     * In EXPAND the button offers to shrink, in SHRINK to expand.
     */
    void setScreenMode(ScreenMode mode) {
        screenButton.setImageResource(mode == ScreenMode.EXPAND ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_zoom);
    }

    /**
     * formatElapsedTime takes seconds: 125,000 ms becomes 125 s, shown as 02:05, and any part
     * below a second is dropped.
     */
    private static String format(int ms) {
        return DateUtils.formatElapsedTime(ms / 1000);
    }
}
