/*
 * Shows the signed-in user's profile as a vertical list, with an avatar in the first row and label
 * and text pairs below it. bindViews runs setupRecyclerView before loadProfileItems, and the order
 * matters: the adapter wraps the items list by reference, and loadProfileItems appends to that
 * list and then calls notifyDataSetChanged, so both need the objects setupRecyclerView creates.
 * Which rows appear depends on UserManager. A personal, private entity or public entity account
 * gets five rows, a phone-only registration gets two, and anything else gets none.
 */
package mo.gov.iam.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.account.session.UserManager;
import mo.gov.account.model.BaseProfile;
import mo.gov.account.model.PrivateEntityProfile;
import mo.gov.account.model.PublicEntityProfile;
import mo.gov.account.model.UserProfile;
import mo.gov.iam.account.model.PhoneProfile;
import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

import app.image.glide.ImageLoader;

public class PersonalActivity extends CustomActivity {
    /**
     * Launches this screen with no extras; everything it shows comes from UserManager.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Rows in display order; the adapter holds this same list instance, so appending and then
     * notifying is enough to refresh.
     */
    public List<PersonalItem> items;
    public RecyclerAdapter<PersonalItem> adapter;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @Override
    public void bindViews() {
        super.bindViews();
        setupRecyclerView();
        loadProfileItems();
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_personal, getString(R.string.personal_service));
    }

    public final void setupRecyclerView() {
        items = new ArrayList<>();
        adapter = new RecyclerAdapter<PersonalItem>(context, R.layout.personal_info_recycler_item, items) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, PersonalItem item) {
                ImageView logo = holder.getImageView(R.id.iv_logo);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                TextView content = (TextView) holder.getView(R.id.tv_content);
                name.setText(item.itemName);
                // The first row shows the avatar image, the others show text content
                if (position == 0) {
                    // Both views' visibility is set in each branch because holders are recycled
                    // and may still carry the other row kind's settings.
                    logo.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    // item.image holds a drawable resource id, not a URL; the default personal
                    // avatar is shown if loading it fails.
                    ImageLoader.with(PersonalActivity.this.context).load(item.image).error(R.drawable.ic_avatar_personal).into(logo);
                } else {
                    content.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.GONE);
                    content.setText(item.content);
                }
            }
        };
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Appends rows for the current account and refreshes the adapter. Each account branch adds
     * avatar, Chinese name, Portuguese name, mobile and email with index 0 to 4, and the entity
     * profiles supply getContactPhone for the mobile row.
     */
    public final void loadProfileItems() {
        BaseProfile profile;
        if (UserManager.getInstance().hasAccount()) {
            // An account with no base profile returns here without notifying, which leaves the
            // list empty.
            if ((profile = UserManager.getInstance().getBaseProfile()) == null) {
                return;
            }

            if (UserManager.getInstance().isPersonal()) {
                // The cast relies on isPersonal agreeing with the profile's runtime class; a
                // mismatch throws ClassCastException.
                UserProfile userProfile = (UserProfile) profile;
                items.add(new PersonalItem(getString(R.string.personal_avatar), R.drawable.ic_avatar_personal_gray, 0));
                items.add(new PersonalItem(getString(R.string.personal_chinese_name), userProfile.getNameCn(), 1));
                items.add(new PersonalItem(getString(R.string.personal_pt_name), userProfile.getNamePt(), 2));
                items.add(new PersonalItem(getString(R.string.personal_mobile), userProfile.getMobile(), 3));
                items.add(new PersonalItem(getString(R.string.personal_email), userProfile.getEmail(), 4));
            } else if (UserManager.getInstance().isPrivateEntity()) {
                PrivateEntityProfile privateEntityProfile = (PrivateEntityProfile) profile;
                items.add(new PersonalItem(getString(R.string.personal_avatar), R.drawable.ic_avatar_legal_gary, 0));
                items.add(new PersonalItem(getString(R.string.personal_chinese_name), privateEntityProfile.getNameCn(), 1));
                items.add(new PersonalItem(getString(R.string.personal_pt_name), privateEntityProfile.getNamePt(), 2));
                items.add(new PersonalItem(getString(R.string.personal_mobile), privateEntityProfile.getContactPhone(), 3));
                items.add(new PersonalItem(getString(R.string.personal_email), privateEntityProfile.getEmail(), 4));
            } else if (UserManager.getInstance().isPublicEntity()) {
                PublicEntityProfile publicEntityProfile = (PublicEntityProfile) profile;
                items.add(new PersonalItem(getString(R.string.personal_avatar), R.drawable.ic_avatar_legal_public_gary, 0));
                items.add(new PersonalItem(getString(R.string.personal_chinese_name), publicEntityProfile.getNameCn(), 1));
                items.add(new PersonalItem(getString(R.string.personal_pt_name), publicEntityProfile.getNamePt(), 2));
                items.add(new PersonalItem(getString(R.string.personal_mobile), publicEntityProfile.getContactPhone(), 3));
                items.add(new PersonalItem(getString(R.string.personal_email), publicEntityProfile.getEmail(), 4));
            }

        } else {
            // Without an account, only a registered phone yields rows; otherwise the list stays
            // empty and the notify below shows nothing.
            if (UserManager.getInstance().isPhoneRegistered()) {
                PhoneProfile phoneProfile = UserManager.getInstance().getPhoneProfile();
                items.add(new PersonalItem(getString(R.string.personal_avatar), R.drawable.ic_avatar_mobile_gray, 0));
                // The mobile row keeps index 3 here even though it is the second row, matching its
                // index in the account branches.
                items.add(new PersonalItem(getString(R.string.personal_mobile), phoneProfile.getMobile(), 3));
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * One list row: a label plus either text content or, for the avatar row, a drawable resource
     * id in image.
     */
    public class PersonalItem implements Serializable {
        public String itemName;
        public String content;
        public int image;
        public int index;

        public PersonalItem(String itemName, String content, int index) {
            this.itemName = itemName;
            // Null or empty content is stored as an empty string, so the row's setText never
            // receives null.
            this.content = TextUtils.isEmpty(content) ? "" : content;
            this.index = index;
        }

        /**
         * Avatar-row constructor; content stays null, which does not matter because row 0 hides
         * the text view.
         */
        public PersonalItem(String itemName, int image, int index) {
            this.itemName = itemName;
            this.image = image;
            this.index = index;
        }
    }
}
