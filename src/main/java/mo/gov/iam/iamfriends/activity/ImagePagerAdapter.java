/*
 * Pager adapter for one place's image URLs; each page loads its URL into the image view and gets
 * an ImageClickListener for its own position.
 */
package mo.gov.iam.iamfriends.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.lib.widget.slide.AbstractPagerAdapter;

import java.util.List;

import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.model.Place;

import app.image.glide.ImageLoader;

public class ImagePagerAdapter extends AbstractPagerAdapter<String> {

    /**
     * Package-visible so ImageClickListener can read the place's images and, through placeAdapter,
     * the activity.
     */
    final Place place;
    final PlaceAdapter placeAdapter;

    public ImagePagerAdapter(PlaceAdapter placeAdapter, Context context, int layoutId, List<String> list, Place place) {
        super(context, layoutId, list);
        this.placeAdapter = placeAdapter;
        this.place = place;
    }

    @Override
    public void convert(View convertView, int position, String s) {
        // The ic_pic drawable is shown both while loading and when loading fails.
        ImageView img = (ImageView) convertView.findViewById(R.id.image);
        ImageLoader
                .with(mContext)
                .load(s)
                .placeholder(R.drawable.ic_pic)
                .error(R.drawable.ic_pic)
                .into(img);

        convertView.setOnClickListener(new ImageClickListener(this, position));


    }

}
