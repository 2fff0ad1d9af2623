/*
 * Serves the picture selector library's ImageEngine through Glide: each method starts one Glide
 * request for a URL and delivers it into an ImageView, differing in size, crop, placeholder and
 * decoding. Grid and folder thumbnails are shrunk and cropped, and the folder one also gets
 * rounded corners. The preview path decodes a full bitmap and routes it either to a plain
 * ImageView or to a SubsamplingScaleImageView, depending on whether it counts as a long image,
 * while reporting the start and end of loading to an optional callback. getInstance hands out one
 * shared loader; the class holds no per-request state, so one object can serve every call.
 */
package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;

import java.util.Date;

import mo.gov.iam.friend.R;

/**
 * Implements ImageEngine so the picture library can hand its grid, folder and preview loads to
 * this object.
 */
public class GlideImageLoader implements ImageEngine {
    /**
     * Null until the first getInstance call creates it; being public, it can also be read
     * directly.
     */
    public static GlideImageLoader instance;

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Glide defaults only: no fixed size, placeholder or signature, so repeat loads of one URL
        // can be served from Glide's caches.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // A fixed 200 by 200 target with centerCrop gives every grid cell the same square bitmap
        // whatever the view measures; the placeholder fills the cell until the bitmap arrives.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }

    @Override
    public void loadFolderImage(@NonNull final Context context, @NonNull String url, @NonNull final ImageView imageView) {
        // Requests a Bitmap rather than a Drawable because RoundedBitmapDrawableFactory needs one;
        // sizeMultiplier 0.5 halves the 180 by 180 override, so the decoded thumbnail is about 90
        // by 90 pixels.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // Replaces the target's default drawing with a rounded-corner drawable
                        // built from the decoded bitmap.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // setCornerRadius takes pixels, so the 8 is not scaled by screen density
                        // and the corners look smaller on dense screens.
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * isAndroidQ only decides the cache signature; the load itself is the same as the
     * three-argument loadImage.
     */
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, boolean isAndroidQ) {
        // Glide puts the signature into its cache key: with isAndroidQ true the key is the URL, so
        // repeat loads can hit the cache; otherwise it is the current time in milliseconds, e.g.
        // 1000 then 1500 on two calls, so each call misses and loads again.
        Glide.with(context)
                .load(url)
                .signature(new ObjectKey(isAndroidQ ? url : new Date().getTime()))
                .into(imageView);
    }

    /**
     * imageView and longImageView are used without null checks, so callers must pass both;
     * listener may be null.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView, final SubsamplingScaleImageView longImageView, OnImageCompleteCallback listener) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // super.onLoadFailed puts Glide's error drawable, if one was set, into
                        // imageView before the callback is told.
                        super.onLoadFailed(errorDrawable);
                        // listener.onHideLoading() runs on failure and on success alike, so every finished
                        // load reaches it.
                        if (listener != null) {
                            listener.onHideLoading();
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                        // ImageViewTarget's onLoadStarted clears the resource through
                        // setResource(null), which already calls onHideLoading below; calling
                        // onShowLoading after super leaves the indicator shown instead of hidden
                        // at once.
                        super.onLoadStarted(placeholderDrawable);
                        if (listener != null) {
                            listener.onShowLoading();
                        }
                    }

                    @Override
                    public void setResource(@Nullable Bitmap resource) {
                        // Hiding does not depend on resource, because Glide also calls this with
                        // null when a load starts, fails or is cleared; in that case nothing else
                        // changes.
                        if (listener != null) {
                            listener.onHideLoading();
                        }
                        if (resource != null) {
                            // long images are shown in the subsampling view, others in the plain image view
                            boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            // The two visibility calls are complementary, so exactly one view is
                            // shown for each decoded bitmap, and MediaUtils.isLongImg alone
                            // decides which.
                            longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                            if (eqLongImage) {
                                // Quick scale, zoom and pan let the user move through an image too
                                // tall to fit; the double-tap zoom animation is set to 100 ms.
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setPanEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(2);
                                longImageView.setDoubleTapZoomDpi(2);
                                // ImageSource.bitmap hands over the bitmap Glide already decoded,
                                // and the ImageViewState of scale 0 centred at 0,0 with
                                // orientation 0 is passed as the view's starting state.
                                longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }
                });
    }

    /**
     * Double-checked locking: once instance is set, calls return it without taking the lock; the
     * inner check stops two threads that both saw null from creating two loaders.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }
}
