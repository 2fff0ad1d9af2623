/*
 * Lets the user arrange a grid of favourite apps and add more from a second grid filtered by
 * horizontal group tabs. The favourite list and the selectedVersions id map are shared state that
 * every add, remove and reload keeps in step. The lower grid reads that map to mark which apps are
 * already chosen. Favourites are built before the lower grid because its add listener writes into
 * them. The order is written to preferences as a JSON list of ids when edit mode is left or when
 * an item is dragged outside edit mode, and an app-version-changed event rebuilds both lists.
 */
package mo.gov.iam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.GridSpacingItemDecoration;
import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.appdata.domain.AppDisplayType;
import mo.gov.iam.appdata.domain.AppGroup;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;

import app.launcher.AppLauncher;
import app.list.AppListAdapter;
import app.version.AppVersionManager;
import app.event.data.EventMessage;
import app.rx.EventBus;
import app.prefs.PrefKeys;
import app.util.ToastUtil;

public class AppCategoryActivity extends CustomActivity {

    /**
     * Upper bound on favourites: onAdd refuses once the map already holds this many, so with 11
     * chosen a twelfth add only shows a toast.
     */
    public static int maxSelectCount = 11;
    public AppListAdapter favoriteAdapter;
    public List<AppVersion> favoriteVersions;
    /**
     * Maps app id to true for every favourite; ids absent from the map count as not selected, and
     * removal deletes the key rather than storing false.
     */
    public ArrayMap<String, Boolean> selectedVersions = new ArrayMap<>();
    @BindView(R.id.tv_drag)
    public TextView dragTextView;
    /**
     * True while the edit menu action is active: item taps do nothing, both adapters are in
     * selection mode, and saving is held back until it is switched off.
     */
    public boolean editMode;

    /**
     * Index of the highlighted group tab; it stays -1 until the first tab is bound, which then
     * claims index 0.
     */
    public int selectedGroupPosition = -1;

    @BindView(R.id.f_recyclerview)
    public RecyclerView fRecyclerView;
    @BindView(R.id.g_recyclerview)
    public RecyclerView gRecyclerView;
    @BindView(R.id.n_recyclerview)
    public RecyclerView nRecyclerView;

    /**
     * Ids of the real groups only, never the synthetic all tab, used when the all tab asks for
     * apps of every group.
     */
    public List<String> groupIds = new ArrayList<>();
    /**
     * Null until the first filter runs; reloadData only re-queries the lower grid once this is
     * set.
     */
    public String currentGroupId;

    public AppListAdapter allAdapter;
    public List<AppVersion> allVersions;

    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, AppCategoryActivity.class), requestCode);
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_app_category, getString(R.string.category_manager), true);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        hideRightIcon();
        // Favourites must exist before setupRecyclerViews, since the lower grid's add listener
        // appends to favoriteVersions and refreshes favoriteAdapter.
        initFavorites();
        setupRecyclerViews();

    }

    public final void setupRecyclerViews() {

        final List<AppGroup> groups = loadGroups();

        // Group List
        gRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gRecyclerView.setAdapter(new RecyclerAdapter<AppGroup>(this, R.layout.app_recycler_menu, groups) {
            @Override
            public void convert(RecyclerViewHolder holder, final int position, final AppGroup group) {
                // With nothing chosen yet, binding the first tab marks it selected, which matches
                // the filterByGroup call on the first group at the end of setup.
                if (selectedGroupPosition == -1 && position == 0) {
                    selectedGroupPosition = position;
                }

                final boolean isChecked = selectedGroupPosition == position;

                AppCompatTextView tv_title = (AppCompatTextView) holder.getView(android.R.id.text1);
                tv_title.setText(group.getDisplayName());
                tv_title.setTextColor(ContextCompat.getColor(AppCategoryActivity.this.context, isChecked ? R.color.app_color_blue_text : R.color.text_color));
                tv_title.setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redrawing every tab moves the bold text and blue underline from the old
                        // tab to the clicked one before the lower grid is re-queried.
                        selectedGroupPosition = position;
                        notifyDataSetChanged();

                        filterByGroup(group.getId());
                    }
                });

                View bottom_line = holder.getView(R.id.bottom_line);
                bottom_line.setBackgroundColor(ContextCompat.getColor(AppCategoryActivity.this.context, isChecked ? R.color.app_color_blue_text : R.color.white));
            }
        });

        // App List

        final int spanCount = getResources().getInteger(R.integer.main_spanCount);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        nRecyclerView.setLayoutManager(gridLayoutManager);

        allVersions = new ArrayList<>();
        allAdapter = new AppListAdapter(this, allVersions) {
            @Override
            public boolean isSelected(AppVersion version) {
                // Looks the id up in the shared map; a missing entry yields null, which is treated
                // as not selected.
                final Boolean exist = selectedVersions.get(version.getId());
                return exist != null ? exist : false;
            }
        };
        allAdapter.setListener(new AppListAdapter.AppActionListener() {
            @Override
            public void onRemove(AppVersion version) {

            }

            @Override
            public void onAdd(AppVersion version) {
                // Rejects the add when the cap is reached, leaving both the map and the favourites
                // unchanged.
                if (selectedVersions != null && selectedVersions.size() >= getMaxSelectCount()) {
                    ToastUtil.show(getString(R.string.home_max_add_app, getMaxSelectCount()));
                    return;
                }

                // The map entry and the favourites list change together and both grids are
                // refreshed, so the lower grid at once shows the app as chosen.
                selectedVersions.put(version.getId(), true);

                favoriteVersions.add(version);
                favoriteAdapter.notifyDataSetChanged();

                allAdapter.notifyDataSetChanged();
            }
        });
        allAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder viewHolder, int position) {
                // Taps launch the app only outside edit mode; in edit mode they are ignored.
                if (editMode) {

                } else {
                    AppVersion appVersion = allAdapter.getItem(position);

                    if (appVersion != null) {
                        AppLauncher.launch(AppCategoryActivity.this, appVersion);
                    }
                }

            }
        });
        nRecyclerView.setAdapter(allAdapter);
        nRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelOffset(R.dimen.dp_8), false));

        // Shows the first tab's apps, which is the all tab whenever more than one group exists.
        if (!groups.isEmpty()) {
            filterByGroup(groups.get(0).getId());
        }
    }

    public final List<AppGroup> loadGroups() {
        // Each real group id is recorded before the all tab is inserted, so groupIds never holds
        // the synthetic tab's id.
        List<AppGroup> groups = AppVersionManager.getGroupsByEmployee(false);

        if (!groups.isEmpty()) {
            for (AppGroup g : groups) {
                groupIds.add(g.getId());
            }

            // The all tab is added only for two or more groups: groups A and B give tabs All, A,
            // B, while a single group gets no all tab. Its empty id makes filterByGroup query
            // every id in groupIds.
            if (groups.size() > 1) {
                AppGroup allGroup = new AppGroup();
                allGroup.setId("");
                allGroup.setDisplayNameEn(getString(R.string.category_all));
                allGroup.setDisplayNamePt(getString(R.string.category_all));
                allGroup.setDisplayNameSc(getString(R.string.category_all));
                allGroup.setDisplayNameTc(getString(R.string.category_all));

                groups.add(0, allGroup);
            }
        }

        return groups;
    }

    public final void initFavorites() {
        // Every stored favourite is marked in the map so the lower grid shows it as already
        // chosen.
        favoriteVersions = AppVersionManager.getVersions();
        for (AppVersion v : favoriteVersions) {
            selectedVersions.put(v.getId(), true);
        }

        final int spanCount = getResources().getInteger(R.integer.main_spanCount);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        fRecyclerView.setLayoutManager(gridLayoutManager);
        favoriteAdapter = new AppListAdapter(this, favoriteVersions, AppDisplayType.FAVORITE);
        favoriteAdapter.setListener(new AppListAdapter.AppActionListener() {

            @Override
            public void onAdd(AppVersion version) {

            }

            @Override
            public void onRemove(AppVersion version) {
                // Removing a favourite also drops its map key and refreshes the lower grid, so the
                // app can be added again there.
                selectedVersions.remove(version.getId());
                favoriteVersions.remove(version);
                favoriteAdapter.notifyDataSetChanged();

                allAdapter.notifyDataSetChanged();
            }
        });
        favoriteAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder viewHolder, int position) {
                if (editMode) {

                } else {
                    AppVersion appVersion = favoriteAdapter.getItem(position);

                    if (appVersion != null) {
                        AppLauncher.launch(AppCategoryActivity.this, appVersion);
                    }
                }

            }
        });

        fRecyclerView.setAdapter(favoriteAdapter);
        fRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelOffset(R.dimen.dp_8), false));
        // Dragging is attached only to the favourites grid, so only their order can be changed by
        // hand.
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(fRecyclerView);
    }

    /**
     * Long-press drag handler for the favourites grid; swiping is off and each move rewrites
     * favoriteVersions directly.
     */
    public class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // All four directions are allowed because the favourites form a grid, and zero swipe
            // flags turn swiping off.
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // Adjacent swaps shift the items in between by one place instead of exchanging only
            // the two ends: moving from 1 to 3 swaps 1 with 2, then 2 with 3, so the dragged item
            // lands at 3 and the former items 2 and 3 move to 1 and 2.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(favoriteVersions, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(favoriteVersions, i, i - 1);
                }
            }
            favoriteAdapter.notifyItemMoved(fromPosition, toPosition);

            // outside edit mode the new order is stored right away
            if (!editMode) {
                saveSelection();
            }

            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

    }

    /**
     * Replaces the lower grid's contents with the apps of one group, or of all real groups when
     * the id is empty, and remembers the id for reloadData.
     */
    public final void filterByGroup(@NonNull String groupId) {
        this.currentGroupId = groupId;

        List<AppVersion> versions = AppVersionManager
                .getVersionsByGroups(TextUtils.isEmpty(groupId) ? groupIds : Arrays.asList(new String[]{groupId}));
        // The list is cleared and refilled in place, so allVersions stays the same list object
        // that was given to allAdapter.
        allVersions.clear();
        allVersions.addAll(versions);

        allAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the current favourites order as ids; a null list stores an empty JSON array.
     */
    public final void saveSelection() {
        List<String> ids = new ArrayList<>();
        if (favoriteVersions != null) {
            for (AppVersion v : favoriteVersions) {
                ids.add(v.getId());
            }
        }

        // The id list is stored as a JSON array string, and the companion flag is set to true
        // alongside it.
        final String favorite = new Gson().toJson(ids);
        PrefKeys.appFavoriteSetting.setValue(true);
        PrefKeys.appFavorite.setValue(favorite);
    }

    @Override
    public void initListeners() {
        // App version change events are handled on the main thread until the activity is
        // destroyed, since reloadData touches adapters and views.
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage eventMessage) throws Exception {
                        if (EventCode.APP_VERSION_CHANGED.equals(eventMessage.getCode())) {
                            reloadData();
                        }
                    }
                })
                .subscribe();
    }


    /**
     * Rebuilds the favourites and selectedVersions from AppVersionManager. The bottom grid is
     * re-queried for the current group once one has been chosen, including the "all" tab.
     */
    public final void reloadData() {
        // Favourites and the map are refilled in place, so favoriteVersions stays the list object
        // that was given to favoriteAdapter.
        List<AppVersion> versions = AppVersionManager.getVersions();
        favoriteVersions.clear();
        favoriteVersions.addAll(versions);

        selectedVersions.clear();
        for (AppVersion v : versions) {
            selectedVersions.put(v.getId(), true);
        }
        favoriteAdapter.notifyDataSetChanged();

        // Before any tab filter has run there is nothing to re-query.
        if (currentGroupId != null) {
            filterByGroup(currentGroupId);
        }
    }

    public final void toggleEditMode() {
        // Leaving edit mode saves the order first; entering it saves nothing.
        if (editMode) {
            saveSelection();
        }

        editMode = !editMode;
        // The drag hint is visible only while editing.
        dragTextView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (favoriteAdapter != null) {
            favoriteAdapter.setSelectionMode(editMode);
            favoriteAdapter.notifyDataSetChanged();
        }

        if (allAdapter != null) {
            allAdapter.setSelectionMode(editMode);
            allAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit/save action is consumed; any other item returns false.
        boolean opt = false;

        switch (item.getItemId()) {
            case R.id.action:
                toggleEditMode();
                // The title names what the next tap will do: save while editing, edit otherwise.
                item.setTitle(editMode ? R.string.action_save : R.string.action_edit);
                opt = true;
                break;
        }

        return opt;
    }

    public static int getMaxSelectCount() {
        return maxSelectCount;
    }
}
