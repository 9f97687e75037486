/*
 * Holds the VideoItem list that subclasses index into. The list is stored, not copied, so changes
 * the caller makes show up after a notify call.
 */
package jalnetro.circl.donkx.mango.main.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import jalnetro.circl.donkx.mango.main.data.VideoItem;

/** A RecyclerView adapter over a list of VideoItems. */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final ArrayList<VideoItem> items;

    public BaseItemAdapter(ArrayList<VideoItem> items) {
        this.items = items;
    }
}
