/*
 * Abstract base for the message list pages: a pull-to-refresh RecyclerView of Message rows, with
 * delete by swipe button or long press, and a "load more" footer row. Subclasses supply loading,
 * reload, unread counting, mark-all-read and the change hooks. init builds the views and adapter
 * first and then calls loadData and refreshUnread, so the adapter exists before any data arrives.
 * The shared messages list backs the adapter; the footer is a sentinel Message placed at its end
 * while more pages may exist. Reading and deleting go through MessageRepository, after which the
 * row is updated and onItemsChanged runs.
 */
package mo.gov.iam.message.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lannoro.lib.widget.recyclerview.RecyclerAdapter;
import com.lannoro.lib.widget.recyclerview.RecyclerViewHolder;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import app.message.params.QueryParams;
import app.message.sync.MessageRepository;
import app.rx.EventBus;
import app.ui.fragment.BaseStateFragment;
import app.util.DateUtils;
import app.util.DisplayUtils;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.activity.MessageDetailActivity;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.widget.SlidingView;

public abstract class BaseMessageFragment extends BaseStateFragment {
    // Placeholder item shown as the "load more" footer
    public static final Message footerMessage = new Message();

    static {
        footerMessage.setLocalId(Long.valueOf(-200));
    }

    @BindView(R.id.pullRefresh)
    public SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.tag_recycler_view)
    public RecyclerView mTopicRecyclerView;

    /**
     * Once set, appendFooter adds no footer until resetEndReached clears the flag.
     */
    public boolean endReached;
    public List<Message> messages = new ArrayList<>();
    public RecyclerAdapter<Message> adapter;

    public BaseMessageFragment() {
        super(R.layout.fragment_message);
    }

    @Override
    public void bindEvents() {
        // Each QueryParams posted by the push service triggers refreshUnread on the main thread,
        // and the subscription ends when the view is destroyed.
        EventBus.getInstance().observe(QueryParams.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .doOnNext(new Consumer<QueryParams>() {
                    @Override
                    public void accept(QueryParams queryParams) throws Exception {
                        refreshUnread();
                    }
                }).subscribe();
    }

    /**
     * The detail screen opens at once; for unread items the repository update, the read flag and
     * the row refresh run on the handler with a delay of 500.
     */
    public final void openMessage(Message message, int position) {
        MessageDetailActivity.start(mActivity, message);
        if (!message.isRead()) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    MessageRepository.getInstance().handleNewMessage(BaseMessageFragment.this, message);

                    message.setRead(true);
                    adapter.notifyItemChanged(position);
                    onItemsChanged();
                }
            }, 500);
        }
    }

    public final void setupViews() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        final int screenWidth = DisplayUtils.getScreenWidth(mActivity);

        adapter = new RecyclerAdapter<Message>(mActivity, R.layout.message_recycler_item, messages) {
            @Override
            public void convert(RecyclerViewHolder holder, final int position, final Message message) {
                // Footer row: only the load-more click is wired, and the method returns before any
                // message binding.
                if (message.getLocalId() < -100) {
                    AppCompatTextView textView = (AppCompatTextView) holder.getView(R.id.text_view);
                    if (textView != null) {

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLoadMoreClick();
                            }
                        });
                    }

                    return;
                }

                holder.setText(R.id.title_textview, message.getDisplayTitle());
                holder.setText(R.id.sentTime_textview, DateUtils.formatShort(message.getSentTime()));
                holder.setText(R.id.content_textview, message.getSummary());
                // INVISIBLE rather than GONE keeps the row layout the same whether the dot shows
                // or not.
                holder.getImageView(R.id.red_dot).setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);

                final SlidingView slidingView = (SlidingView) holder.getView(R.id.slideView);
                View container = holder.getView(R.id.container);

                // Pinned (top) messages get the top colour and others white, set on every bind
                // because rows are recycled.
                container.setBackgroundColor(ContextCompat.getColor(getHostActivity(BaseMessageFragment.this), message.isTop() ? R.color.app_color_top : R.color.white));
                // The container is forced to the screen width, so it fills the visible row inside
                // the SlidingView.
                container.getLayoutParams().width = screenWidth;
                container.setOnClickListener(view -> forwardOpen(BaseMessageFragment.this, message, position));

                container.setOnLongClickListener(view -> {
                    showDeleteDialogFor(BaseMessageFragment.this, message, position);
                    return true;
                });

                View deleteButton = holder.getView(R.id.btn_delete);
                // The sliding view is closed before the dialog, so the row is back in place
                // whichever button the user picks.
                deleteButton.setOnClickListener(view -> {
                    slidingView.close();
                    showDeleteDialogFor(BaseMessageFragment.this, message, position);
                });

                holder.getView(R.id.btn_delete).setVisibility(View.VISIBLE);
            }

            @Override
            public int getItemViewType(int position) {
                // 2562 marks the footer sentinel and 2561 every other row; onCreateViewHolder
                // relies on exactly these two values.
                if (getItem(position).getLocalId() < -100) {
                    return 2562;
                }

                return 2561;
            }

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Only 2561 uses the adapter's normal item layout; any other type gets the footer
                // layout.
                if (viewType == 2561) {
                    return super.onCreateViewHolder(parent, viewType);
                } else {
                    RecyclerViewHolder holder = new RecyclerViewHolder(mInflater.inflate(R.layout.message_recycler_footer, parent, false));
                    return holder;
                }
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);
    }

    public boolean isListEmpty() {
        return messages.isEmpty();
    }

    /**
     * The adapter is refreshed only when a footer was actually in the list.
     */
    public void markEndReached() {
        endReached = true;
        if (messages.remove(footerMessage)) {
            adapter.notifyDataSetChanged();
        }
    }

    public abstract void reloadData();

    public abstract void onItemRemoved();

    public abstract void onItemsChanged();

    @Override
    public void init() {
        setupViews();
        loadData();
        refreshUnread();
    }

    public void resetEndReached() {
        this.endReached = false;
    }

    /**
     * The footer is added only if more data may remain, the list is non-empty and its last item is
     * a real message; a last item with localId -200 blocks a second footer.
     */
    public void appendFooter() {
        if (!endReached && !messages.isEmpty()) {
            if (messages.get(messages.size() - 1).getLocalId() > -100) {
                messages.add(footerMessage);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public abstract void refreshUnread();

    abstract public void markAllRead();

    public static Activity getHostActivity(BaseMessageFragment fragment) {
        return fragment.mActivity;
    }

    public static void forwardOpen(BaseMessageFragment fragment, Message message, int position) {
        fragment.openMessage(message, position);
    }

    public static void showDeleteDialogFor(BaseMessageFragment fragment, Message message, int position) {
        fragment.showDeleteDialog(message, position);
    }

    public final void showDeleteDialog(final Message message, final int position) {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.message_to_delete_msg)
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> deleteMessage(message, position))
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                })
                .show();
    }

    /**
     * The repository removal comes first, then the row at the given position is dropped and the
     * subclass hooks run.
     */
    public final void deleteMessage(Message message, int position) {
        MessageRepository.getInstance().removeMessage(BaseMessageFragment.this, message);

        adapter.removeData(position);
        onItemRemoved();
        onItemsChanged();
    }

    /**
     * Does nothing here; subclasses that page their data override it to load the next page.
     */
    public void onLoadMoreClick() {

    }

    public abstract void loadData();
}
