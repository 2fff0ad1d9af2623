/*
 * Binds one place per row: text fields, an address icon that opens a route or map link, a detail
 * icon that shows an HTML dialog, and an auto-turning image slideshow with wrap-around arrows.
 * Each bind builds a new ImagePagerAdapter for the row's images and registers every listener
 * again, capturing that row's item, so recycled rows never keep an old place.
 */
package mo.gov.iam.iamfriends.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.lannoro.lib.widget.slide.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.dialog.PlaceDetailDialog;
import mo.gov.iam.iamfriends.model.Place;

import app.launcher.AppLauncher;
import app.ui.headerfooter.HeaderFooterAdapter;

public class PlaceAdapter extends HeaderFooterAdapter<Place> {

    /**
     * The owning activity, used for strings, its context and dialog tags.
     */
    final IAMHomeActivity activity;

    public PlaceAdapter(IAMHomeActivity activity, Context context, int layoutResId, List<Place> data) {
        super(context, layoutResId, data);
        this.activity = activity;
    }

    @Override
    public void convert(final RecyclerViewHolder holder, int position, final Place item) {

        holder.setText(R.id.tv_phone, item.getPhone());
        holder.setText(R.id.tv_address, item.getAddress());
        holder.setText(R.id.tv_title, item.getName());

        final AppCompatImageView ivAddress = (AppCompatImageView) holder.getView(R.id.iv_address);
        ivAddress.setOnClickListener(v -> {
            // A non-empty easygo link wins; otherwise the map URL opens in the in-app web view.
            if (!TextUtils.isEmpty(item.getEasygo())) {
                AppLauncher.openUrl(activity, item.getEasygo(), "");
            } else {
                WebViewActivity.openUrl(activity.context, item.getMapUrl());
            }
        });

        final AppCompatImageView ivDetail = (AppCompatImageView) holder.getView(R.id.iv_detail);
        ivDetail.setOnClickListener(v -> {
            // Builds the HTML from the intro, then a bold underlined open-time heading and the
            // opening hours, each in its own paragraph.
            String content = item.getIntro() + "<p><b><u>" + activity.getString(R.string.iamfriends_open_time) + "</u></b></p>" +
                    "<p>" + item.getOpenHours() + "</p>";
            PlaceDetailDialog.show(IAMHomeActivity.getTagForDetail(activity), activity, content);
        });


        SlideShowView slideView = (SlideShowView) holder.getView(R.id.slideview);

        ArrayList<String> images = item.getImages();
        // A null image list becomes empty, so the pager adapter and the arrow check below always
        // get a list.
        if (images == null) {
            images = new ArrayList<>();
        }

        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(this, activity.context, R.layout.iamfriends_place_image_item, images, item);
        slideView.setAdapter(imageAdapter);

        slideView.setCanLoop(true);
        slideView.setCanTurn(true);
        // The slideshow loops and turns on its own every 10000 ms, that is 10 seconds.
        slideView.startTurning(10000);

        ImageView leftView = (AppCompatImageView) holder.getView(R.id.iv_slide_left);
        ImageView rightView = (AppCompatImageView) holder.getView(R.id.iv_slide_right);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.getImages() == null || item.getImages().size() <= 0)
                    return;

                int max = item.getImages().size();
                int cur = slideView.getCurrentItem();
                int toSet;

                // Steps back one page and wraps from the first page to the last; with 3 images,
                // 0→2, 1→0 and 2→1.
                if (cur >= max - 1) {
                    toSet = cur - 1;
                } else if (cur == 0) {
                    toSet = max - 1;
                } else {
                    toSet = cur - 1;
                }
                slideView.setcurrentitem(toSet);
            }
        });


        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.getImages() == null || item.getImages().size() <= 0)
                    return;

                int max = item.getImages().size();
                int cur = slideView.getCurrentItem();
                int toSet;

                // Steps forward and wraps from the last page to 0; with 3 images, 0→1, 1→2 and
                // 2→0.
                if (cur < max - 1) {
                    toSet = cur + 1;
                } else {
                    toSet = 0;
                }
                slideView.setcurrentitem(toSet);
            }
        });

        View group = holder.getView(R.id.group_arrow);
        // The arrows hide only for exactly one image; with no images they stay visible, but both
        // handlers return at once.
        group.setVisibility(images.size() == 1 ? View.GONE : View.VISIBLE);
    }
}
