/*
 * Builds the settings screen as a list of menu rows. init sets the toolbar title and status bar,
 * then builds a RecyclerView whose adapter shares the menuItems list, and then fills that list
 * with fixed entries. Tapping a row looks up its MenuItem2, and openMenuItem starts the screen
 * that matches its MenuType. The order matters: setupRecyclerView must run before loadMenuItems,
 * because updateMenuItems notifies adapter, which stays null until then.
 */
package mo.gov.iam.setting.fragment;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.ui.fragment.BaseFragment;
import mo.gov.iam.activity.GuideActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.activity.PushSettingActivity;
import mo.gov.iam.setting.activity.AppAboutActivity;
import mo.gov.iam.setting.activity.AppSoundActivity;
import mo.gov.iam.setting.activity.AppTeamActivity;
import mo.gov.iam.setting.activity.LanguageActivity;

public class SettingFragment extends BaseFragment {

    /**
     * One value for each kind of settings row; openMenuItem maps each value to the screen it
     * opens.
     */
    public enum MenuType {
        Sound, USED, Language, Push, TEAM, PRIVACY, DISCLAIMER, COPYRIGHT, ABOUT
    }

    /**
     * Non-static inner class, so each item keeps a reference to the enclosing fragment. title
     * holds text that is already resolved, and iconRes holds a drawable resource used as the icon
     * background.
     */
    public class MenuItem2 {
        public MenuType type;
        public String title;
        public int iconRes;

        public MenuItem2(MenuType type, String title, int icon) {
            this.type = type;
            this.title = title;
            this.iconRes = icon;
        }
    }

    /**
     * Filled when the fragment's views are bound and set back to null on unbind, so these fields
     * are usable only in between.
     */
    @BindView(R.id.toolbar) public Toolbar mToolbar;
    @BindView(R.id.recycler_view) public RecyclerView mRecyclerView;

    /**
     * The adapter is built on this same list, so the list must be updated in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    public List<MenuItem2> menuItems = new ArrayList<>();
    /**
     * Null until setupRecyclerView runs.
     */
    public RecyclerAdapter<MenuItem2> adapter;

    public SettingFragment() {
        super(R.layout.fragment_setting);
    }

    @Override
    public void init() {
        // The title needs mToolbar to be bound, and loadMenuItems must follow setupRecyclerView
        // because it notifies adapter.
        setToolbarTitle(getString(R.string.nav_setting));
        setupStatusBar();
        setupRecyclerView();
        loadMenuItems();
    }

    public final void setToolbarTitle(String title) {
        // The title view is looked up inside the toolbar; if the layout has none, no title is set
        // and no error is raised.
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public final void setupRecyclerView() {
        adapter = new RecyclerAdapter<MenuItem2>(mActivity, R.layout.setting_recycler_item, menuItems) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, MenuItem2 menuItem) {
                holder.setText(R.id.textview, menuItem.title);
                // The icon is applied as the view's background, not as its image source.
                holder.getImageView(R.id.icon).setBackgroundResource(menuItem.iconRes);
            }
        };
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder viewHolder, int position) {
                // The clicked position is resolved through the adapter, which reads from
                // menuItems.
                MenuItem2 item = adapter.getItem(position);
                openMenuItem(item);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    public final void openMenuItem(MenuItem2 item) {
        // A null item is ignored, so no screen opens.
        if (item == null) {
            return;
        }
        switch (item.type) {
            case Sound:
                AppSoundActivity.start(mActivity);
                break;
            case Language:
                LanguageActivity.start(mActivity);
                break;
            case Push:
                PushSettingActivity.start(mActivity);
                break;
            case PRIVACY:
                AppTeamActivity.startPrivacy(mActivity);
                break;
            case DISCLAIMER:
                AppTeamActivity.startDisclaimer(mActivity);
                break;
            case COPYRIGHT:
                AppTeamActivity.startCopyright(mActivity);
                break;
            case ABOUT:
                AppAboutActivity.start(mActivity);
                break;
            case TEAM:
                AppTeamActivity.startTeam(mActivity);
                break;
            case USED:
                // The guide screen is opened through an intent built by GuideActivity instead of a
                // static start helper.
                startActivity(GuideActivity.createNavIntent(mActivity));
                break;
        }
    }

    public final void loadMenuItems() {
        // Rows appear in the order they are added: Language, Push, Sound, USED, TEAM, PRIVACY and
        // ABOUT, seven in all.
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(MenuType.Language, getString(R.string.setting_language), R.drawable.ic_setting_language));
        items.add(new MenuItem2(MenuType.Push, getString(R.string.setting_push), R.drawable.ic_setting_accept));
        items.add(new MenuItem2(MenuType.Sound, getString(R.string.setting_sound), R.drawable.ic_setting_voice));
        items.add(new MenuItem2(MenuType.USED, getString(R.string.setting_used), R.drawable.ic_setting_introduction));
        items.add(new MenuItem2(MenuType.TEAM, getString(R.string.setting_team), R.drawable.ic_setting_terms));
        items.add(new MenuItem2(MenuType.PRIVACY, getString(R.string.setting_privacy), R.drawable.ic_setting_privacy));
        items.add(new MenuItem2(MenuType.ABOUT, getString(R.string.setting_about), R.drawable.ic_setting_about));

        updateMenuItems(items);
    }

    public final void updateMenuItems(List<MenuItem2> items) {
        // Clears and refills the shared list, then tells the adapter to redraw; adapter must
        // already exist.
        menuItems.clear();
        menuItems.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
