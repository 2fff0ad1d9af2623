// Stand-in for the page adapter of the com.lannoro.lib utility library (proprietary, served by no
// registry): a PagerAdapter over a List that inflates one page layout per item and binds it
// through convert().
package com.lannoro.lib.widget.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPagerAdapter<T> extends PagerAdapter {

    public Context mContext;
    public LayoutInflater mInflater;
    /** The caller's own list (not a copy). */
    public List<T> mDatas;
    public int mLayoutId;

    public AbstractPagerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas != null ? datas : new ArrayList<T>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Binds one page; position is the index of item in the data list.
     */
    public abstract void convert(View itemView, int position, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mInflater.inflate(mLayoutId, container, false);
        convert(itemView, position, mDatas.get(position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt on every data change, since a page does not know which item it shows.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
