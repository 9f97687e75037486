/*
 * Presents an inner BaseItemAdapter with an optional header row in front and an optional footer
 * row behind, shifting positions by headerCount before delegating. With a header, five inner items
 * and a footer, getItemCount is 7. Position 0 is the header, positions 1 to 5 are inner items 0 to
 * 4, and position 6 is the footer.
 */
package jalnetro.circl.donkx.mango.main.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an item adapter with an optional header and footer view; in a GridLayoutManager they
 * span the full width.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These extreme values keep the header and footer types apart from the inner adapter's own
     * view types.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private final BaseItemAdapter inner;
    private View header, footer;

    public HeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, BaseItemAdapter inner) {
        this.inner = inner;
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // This lookup replaces any span lookup the grid already had. Header and footer take
            // the whole row, and every other position takes one span.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == TYPE_HEADER || type == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setHeader(View view) {
        header = view;
        // A full refresh is used because adding or removing a header shifts every position.
        notifyDataSetChanged();
    }

    public void setFooter(View view) {
        footer = view;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerCount() + inner.getItemCount() + (footer != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        // Any position past the inner items is the footer. This is reached only when a footer is
        // set, since getItemCount counts one only then.
        if (position - headerCount() >= inner.getItemCount()) return TYPE_FOOTER;
        return inner.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // a fresh frame per holder; the one header/footer view moves into it on bind
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(frame) { };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            View view = type == TYPE_HEADER ? header : footer;
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the single header or footer view is detached
            // from whichever frame held it and moved into this one. Binding a frame that already
            // holds the view does nothing.
            if (view.getParent() != frame) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                frame.removeAllViews();
                frame.addView(view);
            }
        } else {
            inner.onBindViewHolder(holder, position - headerCount());
        }
    }
}
