/*
 * Lists named push topics, each with its own subscription switch, and adds a select-all switch
 * from a ViewStub when there is more than one topic. The topics list is shared by the adapter and
 * both switch handlers. Toggling an item changes that topic and resyncs select-all, while toggling
 * select-all sets every topic and refreshes the list. Changes stay in memory until onPause, which
 * writes all topics to the database in one transaction and asks DeviceManager to sync them.
 * loadData asks TopicManager to sync topics.
 */
package mo.gov.iam.message.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;

import java.util.List;

import app.message.sync.DeviceManager;
import app.message.sync.TopicManager;

import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.TopicDao;
import mo.gov.iam.message.domain.Topic;

public class PushSettingActivity extends CustomActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.recycler_view) public RecyclerView mRecyclerView;

    /**
     * The DAO is fetched when the activity object is constructed, so the database session must
     * already exist by then.
     */
    public TopicDao topicDao = GreenDaoManager.getInstance().getSession().getTopicDao();
    public List<Topic> topics;
    public SwitchCompat selectAllSwitch;
    public RecyclerAdapter<Topic> adapter;

    @Override
    public void bindViews() {
        super.bindViews();
        // The adapter is set up first because it fills topics, which the select-all setup reads.
        setupAdapter();
        setupSelectAllSwitch();
    }

    @Override
    public void loadData() {
        super.loadData();
        TopicManager.getInstance().syncTopics(false);
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.recyclerview_layout, context.getString(R.string.setting_push));
    }

    /**
     * Called only by the select-all switch. Only topics whose active state differs from the new
     * value are changed, and the list is not refreshed when none changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        boolean changed = false;
        for (Topic topic: topics) {
            if (topic.isSubscriptionActive() != checked) {
                changed = true;
                topic.setSubscribed(checked);
            }
        }

        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // With no topics, both the database write and the device sync are skipped.
        if (topics != null && !topics.isEmpty()) {
            topicDao.updateInTx(topics);
            DeviceManager.syncTopics();
        }
        super.onPause();
    }

    public final void syncSelectAllSwitch() {
        if (selectAllSwitch != null) {
            boolean allOn = true;
            for (Topic topic: topics) {
                if (!topic.isSubscriptionActive()) {
                    allOn = false;
                }
            }

            // The listener is detached while the switch is set in code, because otherwise
            // onCheckedChanged would push the derived value back onto every topic. For example,
            // turning one of three topics off makes allOn false, which would then switch all three
            // off.
            if (selectAllSwitch.isChecked() != allOn) {
                selectAllSwitch.setOnCheckedChangeListener(null);
                selectAllSwitch.setChecked(allOn);
                selectAllSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    public final void setupAdapter() {
        topics = TopicManager.getInstance().getNamedTopics();
        adapter = new RecyclerAdapter<Topic>(context, R.layout.message_topic_recycler_item, topics) {
            @Override
            public void convert(RecyclerViewHolder holder, final int position, final Topic topic) {
                holder.setText(R.id.tv_title, topic.getDisplayName());
                SwitchCompat switchCompat = (SwitchCompat) holder.getView(R.id.sw_subscribed);
                // A recycled holder still carries the listener for its previous topic, so the
                // listener is cleared before setChecked; otherwise binding would write this
                // topic's state into the old one.
                switchCompat.setOnCheckedChangeListener(null);
                switchCompat.setChecked(topic.isSubscriptionActive());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        topic.setSubscribed(checked);
                        onTopicChanged(PushSettingActivity.this);
                    }
                });
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    public static void onTopicChanged(PushSettingActivity activity) {
        activity.syncSelectAllSwitch();
    }

    public final void setupSelectAllSwitch() {
        // With zero or one topic, selectAllSwitch stays null and syncSelectAllSwitch does nothing.
        if (topics != null && topics.size() > 1) { // show select all switch if topics.size > 1
            ViewStub viewStub = (ViewStub) findViewById(R.id.layout_select_all);
            boolean allOn = true;
            for (Topic topic: topics) {
                if (!topic.isSubscriptionActive()) {
                    allOn = false;
                    break;
                }
            }
            // A ViewStub can be inflated only once and is replaced in the hierarchy by its
            // content, so a repeated lookup finds nothing and is skipped.
            if (viewStub != null) {
                View view = viewStub.inflate();
                ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.setting_receive_all));
                selectAllSwitch = (SwitchCompat) view.findViewById(R.id.sw_subscribed);
                selectAllSwitch.setChecked(allOn);
                selectAllSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PushSettingActivity.class));
    }
}
