// Stand-in for the list adapter of the com.lannoro.lib utility library (proprietary, served by no
// registry): a RecyclerView.Adapter over a List that inflates one item layout and binds each item
// through convert(), with an optional item click listener.
package com.lannoro.lib.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** The caller's own list (not a copy), so changes the caller makes show after a notify. */
    protected List<T> mDatas;
    protected int mLayoutId;
    protected OnItemClickListener mOnItemClickListener;

    public RecyclerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas != null ? datas : new ArrayList<T>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Binds one item; position is the index of item in the data list.
     */
    public abstract void convert(RecyclerViewHolder holder, int position, T item);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder, position);
                    }
                }
            });
        }
        convert(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The first position after the data items.
     */
    public int getValidStart() {
        return mDatas.size();
    }

    /**
     * Removes the item at position and rebinds the items after it, so their positions stay right.
     */
    public void removeData(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDatas.size() - position);
    }

    public void onItemChanged(T data) {
        int position = mDatas.indexOf(data);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public void onItemChanged(int index) {
        notifyItemChanged(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerViewHolder holder, int position);
    }
}
