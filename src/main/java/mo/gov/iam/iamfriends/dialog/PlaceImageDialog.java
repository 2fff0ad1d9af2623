/*
 * Shows a list of image URLs in a centered, swipeable pager with a position indicator. The static
 * show method stores the URL list and a starting index in the arguments, and initArguments builds
 * an ImagePagerAdapter from them. Each pager page inflates a layout, binds a ViewHolder and loads
 * its URL into a PhotoView, showing a spinner until the load finishes or an error text if it
 * fails. Page changes reach refreshIndicator through notifyPageSelected, and refreshIndicator
 * writes the one-based "n/total" label.
 */
package mo.gov.iam.iamfriends.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.friend.R;

import app.image.glide.ImageLoader;
import app.util.DisplayUtils;
import app.ui.base.BaseDialogFragment;
import app.ui.headerfooter.ViewPagerAdapter;

public class PlaceImageDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    public AppCompatImageView ivClose;

    @BindView(R.id.viewpager)
    public ViewPager mViewPager;
    @BindView(R.id.tv_indicator)
    public AppCompatTextView tvIndicator;

    public ImagePagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.iamfriends_dialog_place_image;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getThemeResId() {
        return 0;
    }

    @Override
    public void initViews() {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void show(String tag, AppCompatActivity activity, ArrayList<String> imageList, int pos) {
        PlaceImageDialog dialog = new PlaceImageDialog();
        Bundle args = new Bundle();
        // These two keys must match the ones initArguments reads back.
        args.putStringArrayList("ImagePager_image_list", imageList);
        args.putInt("ImagePager_position", pos);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void initArguments(Bundle args) {

        if (args == null) return;
        ArrayList<String> imageUrls = args.getStringArrayList("ImagePager_image_list");
        // When no position was stored, the pager opens on the first image.
        int pos = args.getInt("ImagePager_position", 0);

        // A missing or empty list closes the dialog at once; no adapter is created and no
        // indicator is set.
        if (imageUrls == null || imageUrls.isEmpty()) {
            dismiss();
            return;
        }

        // The adapter must exist before refreshIndicator runs, since refreshIndicator reads
        // adapter.getCount.
        adapter = new PlaceImageDialog.ImagePagerAdapter(imageUrls);

        // Set dialog height is n% of full screen
        int height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.8);
        mViewPager.getLayoutParams().height = height;

        mViewPager.setAdapter(adapter);

        // setCurrentItem runs before the page listener is attached, so it fires no onPageSelected
        // here. The explicit refreshIndicator(pos) at the end covers the opening page.
        mViewPager.setCurrentItem(pos);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each swipe that lands on a new page updates the indicator label.
                notifyPageSelected(PlaceImageDialog.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // This sets the indicator for the starting page, which the listener above never reported.
        refreshIndicator(pos);
    }

    public static void notifyPageSelected(PlaceImageDialog dialog, int position) {

        dialog.refreshIndicator(position);
    }

    /**
     * Writes the one-based position over the total; position 2 of 5 shows "3/5". With one image
     * the label is never written, and it keeps whatever text the layout gives it.
     */
    public final void refreshIndicator(int position) {

        int totalCount = adapter.getCount();
        if (totalCount > 1) {

            StringBuilder sb = new StringBuilder()
                    .append(position + 1)
                    .append("/")
                    .append(totalCount);
            tvIndicator.setText(sb.toString());
        }
    }

    /**
     * Inner, non-static class, because it uses the dialog's getLayoutInflater and getActivity to
     * build pages and load images. The dialog's list is used directly rather than copied.
     */
    public class ImagePagerAdapter extends ViewPagerAdapter {

        public List<String> imageUrls;

        public ImagePagerAdapter(List<String> imageList) {
            this.imageUrls = imageList;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public View onCreateView(ViewGroup container, int position) {
            // Inflated with attachToRoot false so the view can be returned; it is then added to
            // the container explicitly below.
            View view = getLayoutInflater().inflate(R.layout.iamfriends_image_pager_item, container,false);
            final ViewHolder holder = new ViewHolder(view);
            // The holder is stored as the view's tag so onDestroyView can recover its PhotoView
            // and cancel the load.
            view.setTag(holder);

            // Each new page starts with the spinner showing and the error text hidden, until the
            // request listener reports back.
            holder.progress.setVisibility(View.VISIBLE);
            holder.errorText.setVisibility(View.GONE);

            ImageLoader.with(getActivity())
                    .load(imageUrls.get(position))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            holder.errorText.setVisibility(View.VISIBLE);
                            // Returning false from either callback keeps Glide's normal handling
                            // of the target, so the image or error drawable is still applied.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);

            container.addView(view);
            return view;
        }

        @Override
        public void onDestroyView(ViewGroup container, int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // Clearing the request on the PhotoView stops any load still running for a page that
            // is being discarded, before the view leaves the container.
            ImageLoader.with(holder.image).clear(holder.image);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // For a simple image view use default object
            return view == object;
        }
    }

    /**
     * Holds the photo view, error text and progress bar of one pager page.
     */
    public static class ViewHolder {

        @BindView(R.id.photo_view)
        public PhotoView image;
        @BindView(R.id.error)
        public TextView errorText;
        @BindView(R.id.progress)
        public ProgressBar progress;

        public ViewHolder(View view) {

            // ButterKnife.bind fills the three fields through a binding class found by naming
            // convention, which the nested ViewHolder_ViewBinding below provides.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Binding for ViewHolder. It looks up the photo view, error text and progress bar by id, and
     * unbind nulls them again.
     */
    public static class ViewHolder_ViewBinding implements Unbinder {
        public PlaceImageDialog.ViewHolder target;

        @UiThread
        public ViewHolder_ViewBinding(PlaceImageDialog.ViewHolder target, View source) {
            this.target = target;

            target.image = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'image'", PhotoView.class);
            target.errorText = Utils.findRequiredViewAsType(source, R.id.error, "field 'errorText'", TextView.class);
            target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        }

        @Override
        @CallSuper
        public void unbind() {
            PlaceImageDialog.ViewHolder target = this.target;
            // A second unbind throws, because target was set to null by the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;

            target.image = null;
            target.errorText = null;
            target.progress = null;
        }
    }
}
