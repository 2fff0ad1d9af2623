/*
 * Shows the signed-in user's personal messages, always drawn from MessageRepository's local
 * visible list rather than straight from network results. refreshUnread calls
 * fetchPersonalMessages with true and onLoadMoreClick calls it with false. Each then calls
 * loadData when the result reports an update. Event bus codes drive refreshing, reloading and
 * resetting the end-of-list state while the view exists. After each reload the empty view and
 * footer are redrawn, and the unread count goes to the parent MessagePagerFragment as tab 0.
 */
package app.message.ui;

import android.content.DialogInterface;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.account.session.AppAuthManager;
import app.account.session.UserManager;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.message.sync.MessageRepository;
import app.rx.EventBus;
import app.message.tracking.AnalyticsTracker;
import app.util.ToastUtil;
import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.fragment.BaseMessageFragment;
import mo.gov.iam.message.fragment.MessagePagerFragment;
import mo.gov.iam.message.model.MessageResult;
import mo.gov.iam.message.model.MessageType;

public class PersonalMessageFragment extends BaseMessageFragment {

    @Override
    public void bindEvents() {
        super.bindEvents();

        // Observed on the main thread because the handlers touch views, and disposed at
        // DESTROY_VIEW so no events reach a destroyed view. Codes other than the three below are
        // ignored.
        EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(new Consumer<EventMessage>() {
                    @Override
                    public void accept(EventMessage message) throws Exception {
                        switch (message.getCode()) {
                            case SYNC_PERSONAL_MESSAGE:
                                refreshUnread();
                                break;
                            case REFRESH_PERSONAL_MESSAGE:
                                loadData();
                                break;
                            case RESET_LOAD_FINISH:
                                resetEndReached();
                                break;
                        }
                    }
                }).subscribe();
    }

    @Override
    public void loadData() {
        // Replaces the list with a fresh repository snapshot. The adapter is notified before
        // onItemRemoved and onItemsChanged read the new contents.
        messages.clear();
        messages.addAll(MessageRepository.getInstance().getVisiblePersonalMessages());
        adapter.notifyDataSetChanged();
        onItemRemoved();
        onItemsChanged();
    }

    @Override
    public void markAllRead() {
        // Only unread messages are passed on. When the repository returns true, something changed
        // and the list is reloaded; false leaves it untouched.
        List<Message> readList = new ArrayList<>();

        for(Message message : messages) {
            if(!message.isRead()) {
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
        // The full-screen spinner shows only when nothing is on screen. When messages are shown,
        // the swipe indicator or nothing marks the fetch.
        if(isListEmpty()) {
            hideEmptyView();
            showLoading();
        }
        MessageRepository.getInstance()
                .fetchPersonalMessages(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Consumer<MessageResult>() {
                    @Override
                    public void accept(MessageResult result) throws Exception {
                        boolean mark = false;
                        // isRefreshing is read before setRefreshing(false) below, so checked
                        // messages are reset only for fetches begun by a pull-to-refresh. Swapping
                        // the order would mean they are never reset.
                        if(mSwipeRefresh.isRefreshing()) {
                            mark = MessageRepository.getInstance().resetCheckedMessages(
                                    getMessageType().toString());
                        }
                        hideLoading();
                        mSwipeRefresh.setRefreshing(false);
                        AppLogger.verbose(LOG_TAG, "syncPersonalMessage: " + result.isUpdate);
                        // Reloads when the server brought updates or the reset changed something.
                        // Otherwise only an empty list gets its empty view back, since the spinner
                        // had hidden it.
                        if(result.isUpdate || mark) {
                            loadData();
                        }
                        else if(isListEmpty())
                            onItemRemoved();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        onItemRemoved();
                        // Errors surface only for a pull-to-refresh or an empty list, so a
                        // background refresh over shown messages fails quietly. Codes of 1000 and
                        // up show the server message as a toast, and 401 posts TOKEN_INVALID. Any
                        // other code, such as 500, shows nothing.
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
        // Cancelling just dismisses the dialog. The request keeps running and its result is still
        // applied.
        showProgressDialog("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        MessageRepository.getInstance()
                .fetchPersonalMessages(false)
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
                        // isFinish is checked separately from isUpdate, so a last page with no new
                        // messages still marks the end.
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
            // Signed-out users see a login prompt instead, and a "login" event is tracked each
            // time it is shown.
            if (UserManager.getInstance().isLoggedIn()) {
                showEmptyView(getString(R.string.message_empty_personal));
            } else {
                showEmptyViewWithIcon(getString(R.string.message_login_info), R.drawable.ic_notlogin);
                AnalyticsTracker.trackEvent(mActivity, "login");
            }
        } else {
            hideEmptyView();
        }
        // The footer is appended whether or not the list is empty.
        appendFooter();
    }

    @Override
    public void onItemsChanged() {
        // Skipped when not nested in a parent fragment. A parent is assumed to be a
        // MessagePagerFragment, and the cast fails otherwise.
        if(getParentFragment() == null) {
            return;
        }
        long unread = MessageRepository.getInstance().countUnreadPersonal();
        ((MessagePagerFragment) getParentFragment()).updateReadButton(0, unread);
    }

    public MessageType getMessageType() {
        return MessageType.Personal;
    }

    @Override
    public void onEmptyClick() {
        // When signed out, tapping the empty view opens sign-in instead of refreshing.
        if(UserManager.getInstance().isLoggedIn())
            refreshUnread();
        else {
            AppAuthManager.getInstance();
            AppAuthManager.showDefaultAuthSelection(mActivity);
        }
    }
}
