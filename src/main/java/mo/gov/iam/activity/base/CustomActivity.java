/*
 * Wraps each screen in a shared frame: a fixed layout holding a toolbar and a body frame, with the
 * subclass's own layout inflated into that frame, plus an empty-state view inflated from a stub on
 * demand. setBodyLayout sets the content view, sets up the toolbar and then fills the body, so the
 * toolbar field stays null until it runs. The title it stores also becomes the screen's tag, which
 * the base class's onResume sends as the screen-view name.
 */
package mo.gov.iam.activity.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import mo.gov.iam.friend.R;

abstract public class CustomActivity extends BaseActivity {

    /**
     * Stays null until setupToolbar runs; setToolbarTitle checks for that, while hideRightIcon
     * relies on it being set.
     */
    public Toolbar toolbar;

    public AppCompatTextView emptyTextView;
    /**
     * Filled on the first showEmptyView call from the layout's stub; stays null if the layout has
     * no empty_view_stub.
     */
    public View emptyView;
    /**
     * Kept so getTag can report the toolbar title in place of the class name.
     */
    public String title;

    /**
     * Set body layout.
     *
     * @param res       the res
     * @param title     the title
     */
    public void setBodyLayout(@LayoutRes int res, String title) {
        // The two-argument form always shows the back button.
        setBodyLayout(res, title, true);
    }

    /**
     * Sets up toolbar.
     *
     * @param title                the title
     * @param showToolbarBackButton the show toolbar back button
     */
    public void setupToolbar(String title, boolean showToolbarBackButton) {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked and the text goes into the toolbar_title view
        // instead, when the layout has one.
        toolbar.setTitle("");
        this.title = title;
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        if (textView != null) {
            textView.setText(title);
        }

        setSupportActionBar(toolbar);

        if (showToolbarBackButton) {

            toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow finishes the activity through exit(), so subclasses that
                    // override exit() change what back does.
                    exit();
                }
            });

            View rightIcon = toolbar.findViewById(R.id.right_icon);

            // Only when the back icon is added, a hidden right icon is made INVISIBLE, so it keeps
            // its space in the toolbar while staying unseen.
            if (rightIcon != null && rightIcon.getVisibility() == View.GONE) {
                rightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set body layout.
     *
     * @param res                   the res
     * @param title                 the title
     * @param showToolbarBackButton the show toolbar back button
     */
    public void setBodyLayout(@LayoutRes int res, String title, boolean showToolbarBackButton) {

        // Each call replaces the whole content view with the frame layout, so calling it again
        // rebuilds both the toolbar and the body.
        setContentView(R.layout.toolbar_primary_layout);

        setupToolbar(title, showToolbarBackButton);

        FrameLayout bodyFrame = (FrameLayout) findViewById(R.id.body_frame);

        // Clears the frame first, and inflating with attachToRoot set to true adds the body
        // directly as a child of the frame.
        bodyFrame.removeAllViews();

        LayoutInflater.from(this).inflate(res, bodyFrame, true);
    }

    @Override
    public String getTag() {
        // A null or empty title falls back to tag, which the base onCreate sets to the class's
        // simple name.
        return TextUtils.isEmpty(title) ? this.tag : title;
    }

    /**
     * Sets toolbar title.
     *
     * @param title the title
     */
    public void setToolbarTitle(String title) {
        // Before setupToolbar has run, the title is set on the activity itself.
        if (toolbar == null) {
            super.setTitle(title);
        } else {
            TextView textView = toolbar.findViewById(R.id.toolbar_title);

            if (textView != null) {
                textView.setText(title);
            }
        }
    }

    /**
     * Show empty view.
     */
    public void showEmptyView() {
        showEmptyView(null);
    }

    /**
     * Show empty view.
     *
     * @param message the message
     */
    public void showEmptyView(String message) {
        // Cached after the first inflate, because an inflated ViewStub is removed from the
        // hierarchy and a second lookup by its id would find nothing.
        if (emptyView == null) {
            ViewStub emptyViewStub = (ViewStub) findViewById(R.id.empty_view_stub);

            if (emptyViewStub != null) {
                emptyView = emptyViewStub.inflate();
                emptyTextView = (AppCompatTextView) emptyView.findViewById(R.id.empty_textview);

                View viewButton = emptyView.findViewById(R.id.empty_view);
                viewButton.setVisibility(View.VISIBLE);
                viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmptyViewClick();
                    }
                });
            }
        }

        if (emptyView != null) {
            // A null or empty message keeps whatever text the empty view already shows.
            if (!TextUtils.isEmpty(message) && emptyTextView != null) {
                emptyTextView.setText(message);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On empty view click.
     */
    public void onEmptyViewClick() {
    }

    /**
     * Hide empty view.
     */
    public void hideEmptyView() {
        // Nothing to hide if the empty view was never inflated.
        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(View.GONE);
    }

    /**
     * Hide right icon
     */
    public void hideRightIcon() {
        toolbar.findViewById(R.id.right_icon).setVisibility(View.GONE);
    }

}
