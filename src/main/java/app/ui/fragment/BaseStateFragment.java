/*
 * Adds loading and empty-state views to BaseFragment. Each is inflated once from a ViewStub in the
 * root layout on its first show and afterwards only toggled by visibility. When the layout has no
 * such stub, the show calls do nothing, and hide calls made before any show return at once. A
 * click on the empty view's button goes to the onEmptyClick hook.
 */
package app.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatTextView;

import mo.gov.iam.friend.R;

public abstract class BaseStateFragment extends BaseFragment {

    public View loadingView;
    public View emptyView;
    public AppCompatTextView emptyTextView;

    /**
     * Called on each tap of the empty view's button; the default does nothing.
     */
    public void onEmptyClick(){

    }

    public BaseStateFragment(@LayoutRes int layout) {
        super(layout);
    }

    public void showEmptyView(String title){
        showEmptyViewWithIcon(title, R.drawable.ic_empty);
    }

    public void hideLoading(){
        if (loadingView == null)
            return;

        loadingView.setVisibility(View.GONE);
    }

    /**
     * A null title leaves whatever text the layout or an earlier call set.
     */
    public void showDefaultEmptyView(){
        showEmptyView(null);
    }

    public void showLoading(){
        if (loadingView == null){
            // ViewStub.inflate replaces the stub in the hierarchy, so a later lookup of this id
            // returns null; the field keeps the inflated view for reuse.
            ViewStub stub = (ViewStub) findViewById(R.id.loading_view_stub);
            if (stub != null)
                loadingView = stub.inflate();
        }

        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void showEmptyViewWithIcon(String title, int drawable){
        if (emptyView == null){
            ViewStub stub = (ViewStub) findViewById(R.id.empty_view_stub);
            if (stub != null) {
                emptyView = stub.inflate();
                emptyTextView = emptyView.findViewById(R.id.empty_textview);

                // The empty_view child is made visible and routed to onEmptyClick only once, at
                // inflation time.
                View emptyButton = emptyView.findViewById(R.id.empty_view);
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmptyClick();
                    }
                });
            }
        }

        if (emptyView != null) {
            if (!TextUtils.isEmpty(title) && emptyTextView != null)
                emptyTextView.setText(title);
            // A drawable id of 0 or less keeps the current icon; for example,
            // showEmptyViewWithIcon(title, 0) changes only the text.
            if (drawable > 0){
                ImageView imageView = emptyView.findViewById(R.id.iv_empty);
                if (imageView != null){
                    imageView.setImageResource(drawable);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView(){
        if (emptyView == null)
            return;
        emptyView.setVisibility(View.GONE);
    }
}
