/*
 * Lists the child entries of one Personal passed through the launching intent, and opens a tapped
 * entry with AppLauncher.openPersonal. start stores the Personal as a serializable extra under
 * PERSONAL_KEY_EXTRA. bindViews reads it back, uses its localized display name as the toolbar
 * title when that is non-empty, and replaces personals with its children. Only after that does it
 * build the adapter over that list. With no intent, no extras or no Personal, the initial empty
 * list is shown under a blank title.
 */
package mo.gov.iam.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.personal.domain.Personal;

import app.launcher.AppLauncher;
import app.ui.headerfooter.HeaderFooterAdapter;

import app.image.glide.ImageLoader;

public class PersonalChildActivity extends CustomActivity {
    /**
     * Starts empty so the screen still builds when no Personal arrives; bindViews replaces it
     * wholesale.
     */
    public List<Personal> personals = new ArrayList<>();

    public HeaderFooterAdapter<Personal> adapter;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;


    public static void start(Context context, Personal personal) {
        Bundle bundle = new Bundle();
        // The key must match the one bindViews reads; the Personal, including its children,
        // travels serialized in the intent.
        bundle.putSerializable("PERSONAL_KEY_EXTRA", personal);
        Intent intent = new Intent(context, PersonalChildActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                Personal personal = (Personal) b.getSerializable("PERSONAL_KEY_EXTRA");
                if (personal != null) {
                    if (!TextUtils.isEmpty(personal.getDisplayName())) {
                        setToolbarTitle(personal.getDisplayName());
                    }
                    // The adapter is created after this and wraps this reference, so the
                    // assignment must come before setupRecyclerView.
                    personals = personal.getChildren();
                }
            }
        }

        setupRecyclerView();
    }

    @Override
    public void initLayout() {
        // A blank title is used until bindViews sets the display name, when one exists.
        setBodyLayout(R.layout.activity_personal, " ");
    }

    public final void setupRecyclerView() {
        adapter = new HeaderFooterAdapter<Personal>(context, R.layout.personal_service_item, personals) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, Personal personal) {
                // Fall back to the launcher icon when the item has no icon URL
                if (!TextUtils.isEmpty(personal.getIconUrl())) {
                    // Remote icons show ic_pic while loading and also when the load fails.
                    ImageLoader.with(PersonalChildActivity.this.context).load(personal.getIconUrl())
                            .placeholder(R.drawable.ic_pic).error(R.drawable.ic_pic)
                            .into(holder.getImageView(R.id.iv_logo));
                } else {
                    ImageLoader.with(PersonalChildActivity.this.context).load(R.mipmap.ic_launcher).into(holder.getImageView(R.id.iv_logo));
                }
                holder.setText(R.id.tv_name, personal.getDisplayName());
            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // The tapped item is read back through the static getAdapter helper and cast to
                // Personal; a null item is ignored.
                Personal personal = (Personal) getAdapter(PersonalChildActivity.this).getItem(position);
                if (personal != null) {
                    AppLauncher.openPersonal(PersonalChildActivity.this, personal);
                }
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns the activity's adapter field, which is null until setupRecyclerView runs.
     */
    public static HeaderFooterAdapter getAdapter(PersonalChildActivity activity) {
        return activity.adapter;
    }
}
