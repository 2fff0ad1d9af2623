/*
 * Binds AppVersion items to list cells, each with a name, an icon and a corner tag. Maintained
 * items, and items isSelected reports as chosen, are dimmed to 40% alpha and greyscale with one
 * shared filter. In selection mode the tag becomes an action: a minus that reports onRemove in the
 * favorite list, or a plus that reports onAdd elsewhere. Outside selection mode the tag only shows
 * a "new" badge. setSelectionMode only changes a flag, which convert reads on the next bind.
 */
package app.list;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.List;

import mo.gov.iam.appdata.domain.AppDisplayType;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.friend.R;
import app.image.glide.ImageLoader;

/**
 * Mini App列表Adapter
 */
public class AppListAdapter extends RecyclerAdapter<AppVersion> {
    public Activity activity;
    /**
     * Built once in the constructor and reused for every dimmed icon.
     */
    public ColorMatrixColorFilter grayFilter;
    public boolean favoriteMode;
    public AppActionListener listener;
    public boolean selectionMode;

    public AppListAdapter(Activity activity, List<AppVersion> data) {
        this(activity, data, AppDisplayType.NORMAL);
    }

    public AppListAdapter(Activity activity, List<AppVersion> data, AppDisplayType mode) {
        super(activity, R.layout.app_recycler_item, data);
        this.activity = activity;
        // A null mode counts as a normal list.
        this.favoriteMode = mode != null && mode.equals(AppDisplayType.FAVORITE);

        //设置灰色着色效果
        ColorMatrix colorMatrix = new ColorMatrix();
        // Zero saturation removes all colour, leaving a greyscale icon.
        colorMatrix.setSaturation(0);//饱和度 0 为灰色
        grayFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public void setSelectionMode(boolean active) {
        this.selectionMode = active;
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, AppVersion item) {
        AppCompatTextView nameText = (AppCompatTextView) holder.getView(R.id.text1);
        AppCompatImageView icon = (AppCompatImageView) holder.getView(R.id.icon1);
        AppCompatImageView tag = (AppCompatImageView) holder.getView(R.id.tag1);

        //应用列表首位为应用分类用于跳转应用类列表
        if (TextUtils.equals("mo.gov.iam.AppCategoryActivity", item.getAppName())) {
            nameText.setText(R.string.category_all);
            ImageLoader.with(activity).load(R.drawable.ic_app_category).into(icon);
        } else {
            nameText.setText(item.getDisplayName());
            ImageLoader.with(activity).load(item.getLocalizedIconUrl())
                    .placeholder(R.drawable.ic_pic)
                    .error(R.drawable.ic_pic).into(icon);
        }

        // Both branches set alpha and filter because holders are recycled; otherwise a dimmed look
        // would carry over to the next item bound to the same views.
        if (item.isMaintained()) {
            nameText.setAlpha(0.4f);
            icon.setAlpha(0.4f);
            icon.setColorFilter(grayFilter);
        } else {
            nameText.setAlpha(1.0f);
            icon.setAlpha(1.0f);
            icon.setColorFilter(null);//去掉滤镜，恢复原图
        }

        if (selectionMode) {
            tag.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.shape_home_squire);
            if (favoriteMode) {
                // 收藏列表
                tag.setImageResource(R.drawable.ic_app_minus);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemove(item);
                        }
                    }
                });

            } else {
                // A selected item is dimmed like a maintained one and its tag gets no click
                // handler, so it cannot be added twice.
                if (isSelected(item)) {
                    nameText.setAlpha(0.4f);
                    icon.setAlpha(0.4f);
                    icon.setColorFilter(grayFilter);
                    tag.setImageResource(R.drawable.ic_app_selected);
                    // Clearing the handler stops a recycled tag from firing a previous item's
                    // callback.
                    tag.setOnClickListener(null);
                } else {
                    tag.setImageResource(R.drawable.ic_app_add);
                    tag.setImageTintMode(PorterDuff.Mode.MULTIPLY);
                    tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAdd(item);
                            }
                        }
                    });
                }
            }
        } else {
            // 正常显示模式
            holder.itemView.setBackgroundResource(R.color.white);
            if (item.isRecentlyAdded()) {
                tag.setImageResource(R.drawable.ic_app_new);
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setImageDrawable(null);
                tag.setVisibility(View.GONE);
            }
            // The tag is not clickable outside selection mode, including on a recycled view.
            tag.setOnClickListener(null);
        }

    }

    /**
     * Decides whether a non-favorite item shows as already chosen. As written it returns false for
     * every item, so each such item gets the add tag.
     */
    public boolean isSelected(AppVersion app) {

        return false;
    }

    public void setListener(AppActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired by the corner tag in selection mode; onRemove comes from the favorite list
     * and onAdd from other lists.
     */
    public interface AppActionListener {
        void onRemove(AppVersion item);

        void onAdd(AppVersion item);

    }
}
