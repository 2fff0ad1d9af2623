/*
 * Opens the place image dialog at the tapped page, passing the place's full image list and the
 * position this listener was created with, and reaching the activity through the pager adapter's
 * row adapter.
 */
package mo.gov.iam.iamfriends.activity;

import android.view.View;

import mo.gov.iam.iamfriends.dialog.PlaceImageDialog;

public class ImageClickListener implements View.OnClickListener {

    private final ImagePagerAdapter pagerAdapter;
    private final int position;

    public ImageClickListener(ImagePagerAdapter pagerAdapter, int position) {
        this.pagerAdapter = pagerAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PlaceImageDialog.show(IAMHomeActivity.getTagForImage(pagerAdapter.placeAdapter.activity),
                pagerAdapter.placeAdapter.activity,
                pagerAdapter.place.getImages(),
                position);
    }
}
