package jalnetro.circl.donkx.mango.main.adapter;

import android.view.View;

import jalnetro.circl.donkx.mango.main.data.VideoItem;

/** Told when a result row is tapped. */
public interface ItemClickListener {
    void onItemClick(View v, int position, VideoItem item);
}
