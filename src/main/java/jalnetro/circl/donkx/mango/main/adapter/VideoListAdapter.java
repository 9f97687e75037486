/*
 * Maps adapter positions to items and inserts an ad row after every adEvery items when adEvery is
 * above 0. With adEvery 3 and 7 items, getItemCount is 7 + 7/3 = 9. Positions 3 and 7 are ads,
 * since (p+1)%4 is 0 there. Other positions map back with p - p/4, so position 5 gives item 4 and
 * position 8 gives item 6.
 */
package jalnetro.circl.donkx.mango.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import jalnetro.circl.donkx.HomeActivity;
import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.PrefsStore;
import jalnetro.circl.donkx.mango.main.data.VideoItem;
import jalnetro.circl.donkx.mango.main.util.AsyncImageLoader;

/**
 * The result rows: thumbnail, title, description and date, as a card or (desing_row "1" or
 * HomeActivity.designMode 1) a compact row; with nativeAd an ad row after every
 * HomeActivity.perItemAd items.
 */
public class VideoListAdapter extends BaseItemAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private final ItemClickListener listener;
    private final int adEvery;
    private final int layout;

    public VideoListAdapter(Context context, ArrayList<VideoItem> items, ItemClickListener listener, boolean nativeAd) {
        super(items);
        this.listener = listener;
        // There are no ads unless nativeAd is set and HomeActivity.perItemAd is positive.
        adEvery = nativeAd && HomeActivity.perItemAd > 0 ? HomeActivity.perItemAd : 0;
        // The row style is read once here, so a changed setting shows only in adapters built
        // afterwards.
        boolean compact = "1".equals(PrefsStore.readString(context, "desing_row", "0")) || HomeActivity.designMode == 1;
        layout = compact ? R.layout.cltmoc_item_row : R.layout.cltmoc_item_card;
    }

    @Override
    public int getItemCount() {
        // When the item count is a multiple of adEvery, the last row is an ad: 6 items with
        // adEvery 3 give 8 rows, and position 7 is an ad.
        return adEvery == 0 ? items.size() : items.size() + items.size() / adEvery;
    }

    @Override
    public int getItemViewType(int position) {
        return adEvery != 0 && (position + 1) % (adEvery + 1) == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            NativeExpressAdView ad = new NativeExpressAdView(parent.getContext());
            ad.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ad.setAdSize(AdSize.BANNER);
            ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Each ad holder requests its ad once, when it is created; rebinding does not load
            // another.
            ad.loadAd(new AdRequest.Builder().build());
            return new RecyclerView.ViewHolder(ad) { };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need no binding.
        if (!(holder instanceof ItemHolder)) return;
        final int index = adEvery == 0 ? position : position - position / (adEvery + 1);
        final VideoItem item = items.get(index);
        ItemHolder h = (ItemHolder) holder;
        h.title.setText(item.getTitle());
        h.description.setText(item.getDescription());
        h.date.setText(item.getDate());
        // The image is cleared first so a recycled row does not show the previous item's thumbnail
        // while the new one loads.
        h.thumb.setImageDrawable(null);
        h.thumb.setTag(item.getThumbnail());
        new AsyncImageLoader(h.thumb).execute(item.getThumbnail());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the item's index in items with ad rows removed, not the adapter
                // position.
                listener.onItemClick(v, index, item);
            }
        });
    }

    /**
     * Looks up the four row views by id in whichever layout was inflated, so both row layouts need
     * these ids.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title, description, date;

        ItemHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.item_thumb);
            title = (TextView) v.findViewById(R.id.item_title);
            description = (TextView) v.findViewById(R.id.item_desc);
            date = (TextView) v.findViewById(R.id.item_date);
        }
    }
}
