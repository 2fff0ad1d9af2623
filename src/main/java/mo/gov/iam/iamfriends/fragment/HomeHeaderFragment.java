/*
 * Switches one child container between a bind-card screen and a card-list screen when HeaderEvent
 * messages arrive on the shared event bus, and shows the card list first when the fragment
 * initialises. Every switch first checks whether the child fragment manager has already saved its
 * state. If it has, the request is stored in pendingEvent and replayed in onResume, because a
 * transaction committed after the state is saved throws. Each child fragment is created on its
 * first use and the same instance is reused for later switches.
 */
package mo.gov.iam.iamfriends.fragment;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import app.rx.EventBus;
import app.ui.fragment.BaseFragment;

import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.event.HeaderEvent;

public class HomeHeaderFragment extends BaseFragment {

    /**
     * Created on the first switch to the bind view and reused after that, so its instance state
     * carries over between switches.
     */
    public BindCardFragment bindCardFragment;

    public CardListFragment cardListFragment;

    /**
     * A switch asked for after the state was saved, done in onResume.
     */
    public HeaderEvent.Event pendingEvent;

    public HomeHeaderFragment() {
        super(R.layout.fragment_iamfriends_home_header);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        // Events are delivered on the main thread because fragment transactions must run there,
        // and the subscription ends when the fragment is destroyed, so no switch reaches a dead
        // fragment.
        EventBus.getInstance().observe(HeaderEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<HeaderEvent>() {
                    @Override
                    public void accept(HeaderEvent headerEvent) throws Exception {
                        if (headerEvent != null && headerEvent.getEvent() != null) {
                            switch (headerEvent.getEvent()) {
                            case SHOW_BIND_VIEW:
                                showBindCardFragment();
                                break;
                            case SHOW_CARD_LIST:
                                // Switches driven by events pass false; only the first display
                                // from init passes true into the card list arguments.
                                showCardListFragment(false);
                                break;
                            }
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void init() {
        showCardListFragment(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before the replay so the same request is not run again on the next
        // resume; only the latest request survives, since each deferred switch overwrites the
        // previous one.
        HeaderEvent.Event event = pendingEvent;
        pendingEvent = null;
        if (event == HeaderEvent.Event.SHOW_BIND_VIEW) {
            showBindCardFragment();
        } else if (event == HeaderEvent.Event.SHOW_CARD_LIST) {
            showCardListFragment(false);
        }
    }

    private void showBindCardFragment() {
        // After onSaveInstanceState a commit would throw, so the switch is deferred to onResume
        // instead of being dropped.
        if (getChildFragmentManager().isStateSaved()) {
            pendingEvent = HeaderEvent.Event.SHOW_BIND_VIEW;
            return;
        }
        if (bindCardFragment == null) {
            bindCardFragment = new BindCardFragment();
        }
        getChildFragmentManager().beginTransaction().
                replace(R.id.fragment_card_container, bindCardFragment).commit();
    }

    private void showCardListFragment(boolean autoFirstBind) {
        if (getChildFragmentManager().isStateSaved()) {
            pendingEvent = HeaderEvent.Event.SHOW_CARD_LIST;
            return;
        }
        if (cardListFragment == null) {
            cardListFragment = new CardListFragment();
        }
        // The arguments are replaced on every show, including when the existing instance is
        // reused, so the flag always reflects the most recent request.
        cardListFragment.setArguments(CardListFragment.makeArguments(autoFirstBind));
        getChildFragmentManager().beginTransaction().
                replace(R.id.fragment_card_container, cardListFragment).commit();
    }
}
