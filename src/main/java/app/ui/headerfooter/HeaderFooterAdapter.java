/*
 * A RecyclerView adapter that places header views before the data items and footer views after
 * them. Positions run headers, then data, then footers. Each index lookup, change notification and
 * bind translates between adapter positions and indexes in headers, mDatas or footers. Header and
 * footer views are shown inside a FrameLayout holder created on demand. The layout manager
 * captured on attach decides how many columns those rows span.
 */
package app.ui.headerfooter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerAdapter<T> {

    /**
     * Header and footer views all share these two types, so any frame holder can be recycled for
     * any custom view; bindCustomView swaps the content in.
     */
    private static final int TYPE_HEADER = 11;
    private static final int TYPE_FOOTER = 12;
    private static final int TYPE_NORMAL = 13;

    public List<View> headers = new ArrayList<>();
    public List<View> footers = new ArrayList<>();

    /**
     * Only the value 3 is acted on, giving custom views staggered-grid full-span params; it is set
     * from outside this class.
     */
    public int layoutType;
    public RecyclerView.LayoutManager layoutManager;
    public GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public HeaderFooterAdapter(@NonNull Context context, int layoutId, @Nullable List<T> dataList) {
        super(context, layoutId, dataList);

        // Attached to a grid layout manager in onAttachedToRecyclerView: headers and footers take
        // spanCount() columns and data items one.
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean fullSpan = HeaderFooterAdapter.this.isHeader(position) || HeaderFooterAdapter.this.isFooter(position);
                return fullSpan ? HeaderFooterAdapter.this.spanCount() : 1;
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that spanCount can read the column count later; it stays null until the adapter
        // is attached.
        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(spanSizeLookup);
        }
    }

    public int headerCount() {
        return headers.size();
    }

    /**
     * add header view
     **/
    public void addHeader(View header) {
        // Adding the same view twice is ignored, and the insert is notified at the new header's
        // position.
        if (!headers.contains(header)) {
            headers.add(header);
            notifyItemInserted(headers.size() - 1);
        }
    }

    /**
     * add footer view
     **/
    public void addFooter(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            // Inserted at the last adapter position. For example, with 2 headers, 5 items and a
            // newly added second footer, it notifies position 2 + 5 + 2 - 1 = 8.
            notifyItemInserted(headerCount() + mDatas.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The position is computed and notified while the footer is still in the list, because
            // indexOf would return -1 after removal.
            notifyItemRemoved(headerCount() + mDatas.size() + footers.indexOf(footer));
            footers.remove(footer);
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + mDatas.size() + footers.size();
    }

    @Override
    public int getValidStart() {
        // Returns the first footer position, which is the count of headers plus data items.
        return headerCount() + mDatas.size();
    }

    @Override
    public void onItemChanged(T data) {
        // Data indexes are shifted by the header count; an item not in mDatas is ignored.
        int position = mDatas.indexOf(data);
        if (position != -1)
            notifyItemChanged(headerCount() + position);
    }

    @Override
    public void onItemChanged(int index) {
        if (index >= 0)
            notifyItemChanged(headerCount() + index);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        } else if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                // Data rows use the base adapter's layout; any other type gets a full-width,
                // wrap-height frame.
                return super.onCreateViewHolder(parent, viewType);
            default:
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FrameHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        if (isHeader(position)) {
            // Header positions equal header indexes because headers come first.
            View v = headers.get(position);
            bindCustomView((FrameHolder) holder, v);
        } else if (isFooter(position)) {
            // For example, with 2 headers and 5 items, position 7 maps to footer index 7 - 5 - 2 =
            // 0.
            View v = footers.get(position - mDatas.size() - headers.size());
            bindCustomView((FrameHolder) holder, v);
        } else {
            super.onBindViewHolder(holder, position - headerCount());
        }
    }

    /**
     * bind custom view, header or footer.
     */
    public void bindCustomView(FrameHolder holder, View customView) {
        // layout type 3: staggered grid params, so the view spans all columns
        if (layoutType == 3) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }

        // A View can have only one parent, so it is detached from any earlier frame before being
        // re-added here.
        if (customView.getParent() != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }

        // Clears whatever custom view a recycled frame held before.
        holder.frame.removeAllViews();
        holder.frame.addView(customView);
    }

    public boolean isHeader(int position) {
        return position < headers.size();
    }

    public boolean isFooter(int position) {
        return position >= headers.size() + mDatas.size();
    }

    /**
     * Falls back to 1 column for other layout managers or before attachment.
     */
    public final int spanCount() {
        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public class FrameHolder extends RecyclerViewHolder {
        public FrameLayout frame;

        public FrameHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
        }
    }
}
