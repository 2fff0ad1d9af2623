/*
 * Hosts the message list pages in a ViewPager with a tab strip: a personal tab at index 0 and a
 * topic tab at index 1, in the order createPagerItems adds them. The toolbar's right-hand text
 * works as a mark-all-read button for whichever page is showing, and page lists call
 * updateReadButton to show or hide it by unread count. Changing page asks that page to run its
 * onItemsChanged. A "type" argument picks the starting tab once init has built the pager.
 */
package mo.gov.iam.message.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.message.ui.PersonalMessageFragment;
import app.message.ui.TopicMessageFragment;
import app.ui.fragment.BaseFragment;
import mo.gov.iam.friend.R;

public class MessagePagerFragment extends BaseFragment {

    @BindView(R.id.tabLayout)
    public SmartTabLayout tabLayout;
    @BindView(R.id.viewpager)
    public ViewPager viewpager;
    @BindView(R.id.right_text)
    public TextView rightTextView;

    public FragmentPagerItemAdapter pagerAdapter;

    public MessagePagerFragment() {
        super(R.layout.fragment_message_pager);
    }

    /**
     * The click goes to the page at the current index; pages that are not message lists are
     * ignored.
     */
    public final void setupReadButton() {
        rightTextView.setText(getString(R.string.action_read));
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = pagerAdapter.getPage(viewpager.getCurrentItem());
                if (fragment != null && fragment instanceof BaseMessageFragment) {
                    BaseMessageFragment messageListFragment = (BaseMessageFragment) fragment;
                    messageListFragment.markAllRead();
                }
            }
        });
    }

    public final void setupViewPager() {
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), createPagerItems());

        viewpager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewpager);

        // Only onPageSelected does work; the other two callbacks are left empty.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is checked against the page count before the page is looked up.
                if (pagerAdapter.getCount() > position) {
                    refreshPageAt(MessagePagerFragment.this, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The switch is posted through runOnHandler rather than made directly, so it runs after the
     * current init pass has set up the pager.
     */
    public final void selectPersonTab() {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                viewpager.setCurrentItem(0);
            }
        });
    }

    public final void selectTopicTab() {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                viewpager.setCurrentItem(1);
            }
        });
    }

    @Override
    public void init() {
        setToolbarTitle(getString(R.string.nav_message));
        setupStatusBar();
        setupReadButton();
        setupViewPager();

        // A "topic" type (in any case) opens the topic tab; any other non-empty type opens the
        // personal tab, and a missing or empty one keeps the default page.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String type = arguments.getString("type");
            if (!TextUtils.isEmpty(type)) {
                if ("topic".equalsIgnoreCase(type)) {
                    selectTopicTab();
                } else {
                    selectPersonTab();
                }
            }
        }
    }

    public final void setToolbarTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public final FragmentPagerItems createPagerItems() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mActivity);
        creator.add(getString(R.string.message_person), PersonalMessageFragment.class, new Bundle());
        creator.add(getString(R.string.message_topic), TopicMessageFragment.class, new Bundle());

        return creator.create();
    }

    public static void refreshPageAt(MessagePagerFragment pagerFragment, int position) {
        pagerFragment.refreshPage(position);
    }

    public final void refreshPage(int position) {
        Fragment fragment = pagerAdapter.getPage(position);
        if (fragment instanceof BaseMessageFragment) {
            BaseMessageFragment messageListFragment = (BaseMessageFragment) fragment;
            messageListFragment.onItemsChanged();
        }
    }

    /**
     * Reports from pages that are not current are ignored, so a background page cannot hide or
     * show the button for the visible one.
     */
    public void updateReadButton(int position, long unreadCount) {
        if (position != viewpager.getCurrentItem()) {
            return;
        }

        if (unreadCount > 0) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }
}
