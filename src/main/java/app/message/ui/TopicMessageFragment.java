/*
 * Shows topic messages under a horizontal bar of topic tags that filters them by topic code. The
 * code is held in category, where an empty category means every topic. init builds the bar from
 * TopicManager's named topics, prepending an "all" tag with an empty code when there is more than
 * one. Picking a tag stores its code and reloads from MessageRepository's local data.
 * TOPIC_UPDATED rebuilds the tags and REFRESH_TOPIC_MESSAGE reloads the list. Server fetches,
 * loading, errors and end-of-list follow the personal message list, and the unread count for the
 * current filter goes to the parent as tab 1.
 */
package app.message.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.event.data.EventMessage;
import app.log.AppLogger;
import app.message.sync.MessageRepository;
import app.message.sync.TopicManager;
import app.message.topic.TopicTagAdapter;
import app.rx.EventBus;
import app.util.ToastUtil;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.domain.Topic;
import mo.gov.iam.message.fragment.BaseMessageFragment;
import mo.gov.iam.message.fragment.MessagePagerFragment;
import mo.gov.iam.message.model.MessageResult;
import mo.gov.iam.message.model.MessageType;

public class TopicMessageFragment extends BaseMessageFragment {

    /**
     * Code of the selected topic. TextUtils.isEmpty treats both "" and null as no filter.
     */
    public String category;
    public TopicTagAdapter topicAdapter;

    /**
     * super.init runs before the tag bar is built, and each init resets the filter to all topics.
     */
    @Override
    public void init() {
        super.init();
        setupTopicTabs();
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage message) throws Exception {
                        // Other event codes are ignored; the subscription ends at DESTROY_VIEW.
                        switch (message.getCode()) {
                            case REFRESH_TOPIC_MESSAGE:
                                loadData();
                                break;
                            case TOPIC_UPDATED:
                                refreshTopicList();
                                break;
                        }
                    }
                }).subscribe();
    }

    @Override
    public void loadData() {
        messages.clear();
        // Reads from local storage either the whole topic list with no filter, or only the
        // selected topic's messages.
        if(TextUtils.isEmpty(category))
            messages.addAll(MessageRepository.getInstance().getVisibleTopicMessages());
        else
            messages.addAll(MessageRepository.getInstance().getVisibleMessagesForTopic(category));

        adapter.notifyDataSetChanged();
        onItemRemoved();
        onItemsChanged();
    }

    @Override
    public void markAllRead() {
        List<Message> readList = new ArrayList<>();

        for(Message message : messages) {
            // Only unread messages with a non-negative local id are marked. An unread message
            // whose local id is -1 is skipped.
            if(message.getLocalId() >= 0 && !message.isRead()) {
                readList.add(message);
            }
        }

        if(MessageRepository.getInstance().markMessagesRead(this, readList,
                getMessageType().toString())) {
            loadData();
        }
    }

    @Override
    public void reloadData() {
        refreshUnread();
    }

    @Override
    public void refreshUnread() {
        if (isListEmpty()) {
            hideEmptyView();
            showLoading();
        }
        MessageRepository.getInstance()
                .fetchTopicMessages(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Consumer<MessageResult>() {
                    @Override
                    public void accept(MessageResult result) throws Exception {
                        boolean mark = false;
                        // Read before setRefreshing(false), so checked messages are reset only for
                        // a pull-to-refresh.
                        if(mSwipeRefresh.isRefreshing()) {
                            mark = MessageRepository.getInstance().resetCheckedMessages(
                                    getMessageType().toString());
                        }
                        hideLoading();
                        mSwipeRefresh.setRefreshing(false);
                        AppLogger.verbose(LOG_TAG, "syncTopicMessage: " + result.isUpdate);
                        if (result.isUpdate || mark) {
                            loadData();
                        }
                        else if (isListEmpty()) {
                            onItemRemoved();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        onItemRemoved();
                        // As with personal messages, only a pull-to-refresh or an empty list shows
                        // errors. Codes of 1000 and up give a toast, and 401 gives a TOKEN_INVALID
                        // event.
                        if (mSwipeRefresh.isRefreshing() || isListEmpty()) {
                            mSwipeRefresh.setRefreshing(false);
                            ExceptionHandle.ApiException error = ExceptionHandle.toApiException(throwable);
                            if (error.code >= 1000) {
                                ToastUtil.show(error.getMessage());
                            } else if (error.code == 401) {
                                EventBus.getInstance().post(new EventMessage(EventCode.TOKEN_INVALID));
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMoreClick() {
        showProgressDialog("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The fetch takes no category. loadData applies the current filter when the results
        // arrive.
        MessageRepository.getInstance()
                .fetchTopicMessages(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Consumer<MessageResult>() {
                    @Override
                    public void accept(MessageResult result) throws Exception {
                        hideProgressDialog();
                        mSwipeRefresh.setRefreshing(false);
                        AppLogger.verbose(LOG_TAG, "syncPersonalMessage: " + result.isUpdate);
                        if (result.isUpdate) {
                            loadData();
                        }
                        // isFinish is checked on its own, so a final page without updates still
                        // marks the end.
                        if(result.isFinish) {
                            markEndReached();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgressDialog();
                        mSwipeRefresh.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onItemRemoved() {
        if (isListEmpty()) {
            // Unlike the personal list, the empty text does not depend on sign-in state.
            showEmptyView(getString(R.string.message_empty_topic));
        } else {
            hideEmptyView();
        }

        appendFooter();
    }

    @Override
    public void onItemsChanged() {
        if (getParentFragment() == null) {
            return;
        }

        // The count follows the selected tag, so the tab 1 badge shows unread messages for the
        // filtered topic or for all topics.
        long unread = 0;
        if(TextUtils.isEmpty(category))
            unread = MessageRepository.getInstance().countUnreadTopic();
        else
            unread = MessageRepository.getInstance().countUnreadForTopic(category);

        ((MessagePagerFragment) getParentFragment()).updateReadButton(1, unread);
    }

    public MessageType getMessageType() {
        return MessageType.Topic;
    }

    // Prepends an "all topics" entry when more than one topic exists.
    public final List<Topic> loadTopicList() {
            List<Topic> topicList = TopicManager.getInstance().getNamedTopics();
            // Three named topics give four tags with "all" first, while one topic gives just that
            // tag with no "all" entry. The "all" entry's empty code matches the empty category.
            if(topicList.size() > 1) {
                Topic allTopic = new Topic();
                allTopic.setCode("");
                allTopic.setId("-1");
                allTopic.setDisplayName(getString(R.string.category_all));
                topicList.add(0, allTopic);
            }

        return topicList;
    }

    public final void setupTopicTabs() {
        // Reset to all topics to match the adapter, which preselects the first tag. That first tag
        // is "all" whenever more than one topic exists.
        category = "";
        topicAdapter = new TopicTagAdapter(mActivity, loadTopicList());
        topicAdapter.setTagListener(new TopicTagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(String tag) {
                // Called only for a tag other than the selected one, so a reload happens only on a
                // real change.
                category = tag;
                loadData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTopicRecyclerView.setLayoutManager(layoutManager);
        mTopicRecyclerView.setAdapter(topicAdapter);
        mTopicRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before setupTopicTabs has run. The adapter's selection and this category are
     * kept, so the filter survives a topic update.
     */
    public final void refreshTopicList() {
        if(topicAdapter != null) {
            List<Topic> topicList = loadTopicList();
            topicAdapter.updateTopics(topicList);
        }
    }

    /**
     * Always fetches from the server, without the sign-in check of the personal list.
     */
    @Override
    public void onEmptyClick() {
        refreshUnread();
    }
}
