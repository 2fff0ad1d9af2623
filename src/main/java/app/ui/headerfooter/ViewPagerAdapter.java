package app.ui.headerfooter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter whose pages are plain views. Subclasses create each page in onCreateView and drop
 * it in onDestroyView; both add or remove the view from the container themselves.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page view itself is the key object. That is why isViewFromObject compares by
        // identity.
        return onCreateView(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem only ever returns views.
        onDestroyView(container, position, (View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Creates the page view for position, adds it to container and returns it.
     */
    public abstract View onCreateView(ViewGroup container, int position);

    /**
     * Removes the page view made by onCreateView from container.
     */
    public abstract void onDestroyView(ViewGroup container, int position, View view);
}
