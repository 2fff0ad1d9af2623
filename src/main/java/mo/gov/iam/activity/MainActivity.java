/*
 * Hosts four tab fragments in one container and switches between them with a bottom bar. Fragments
 * are created lazily into tabs and after that only hidden and shown, so each tab keeps its state,
 * while currentTab and the selected bar item track the visible one. Intents from loadData and
 * onNewIntent go through handleIntent, which can open the message tab on a chosen inner page.
 * Events from the app's EventBus refresh the unread dot, end a refused session or open a waiting
 * entry. bindViews must run before loadData, which reads messageDot.
 */
package mo.gov.iam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.session.AppAuthManager;
import app.account.session.ProfileRefresher;
import app.account.session.UserManager;
import app.card.CardRepository;
import app.content.WhitelistManager;
import app.event.data.EventMessage;
import app.launcher.AppLauncher;
import app.message.sync.MessageRepository;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.team.agreement.TeamManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import mo.gov.iam.activity.base.BaseActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.fragment.HomeFragment;
import mo.gov.iam.fragment.MineFragment;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.firebase.MyFirebaseMessagingService;
import mo.gov.iam.message.fragment.MessagePagerFragment;
import mo.gov.iam.setting.fragment.SettingFragment;

/**
 * The launcher: the four tabs behind a bottom bar. On the first start it shows the guide instead,
 * which comes back here through its start button.
 */
public class MainActivity extends BaseActivity {

    /**
     * The TAB_ values index both tabIds and tabs, so the ids in tabIds must stay in this order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_SETTING = 3;

    public final int[] tabIds = {R.id.tab_home, R.id.tab_message, R.id.tab_mine, R.id.tab_setting};
    /**
     * One slot per tab, null until that tab is first selected or a push intent builds the message
     * tab.
     */
    public final Fragment[] tabs = new Fragment[4];
    /**
     * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    public int currentTab = -1;
    public View messageDot;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        messageDot = findViewById(R.id.message_dot);
        for (int i = 0; i < tabIds.length; i++) {
            // A copy for each pass, because the lambda cannot capture the changing loop variable
            // i.
            final int tab = i;
            findViewById(tabIds[i]).setOnClickListener(v -> selectTab(tab));
        }
    }

    @Override
    public void initListeners() {
        addDisposable(EventBus.getInstance().observe(EventMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEvent));
    }

    @Override
    public void loadData() {
        // When firstStart reads false, the guide replaces this activity and nothing below runs, so
        // no tab is built.
        if (!PrefKeys.firstStart.getValue()) {
            startActivity(GuideActivity.createIntent(this));
            finish();
            return;
        }
        // Home is shown first. On a fresh start tabs[TAB_MESSAGE] is still null here, so a push
        // intent handled next takes the branch that builds the message tab with the type argument.
        selectTab(TAB_HOME);
        handleIntent(getIntent());
        updateMessageDot();

        WhitelistManager.getInstance().loadCachedWhitelist();
        WhitelistManager.getInstance().fetchWhitelist();
        TeamManager.getInstance().loadAgreement(this);
        CardRepository.getInstance().checkMainCardBinding(this);
        ProfileRefresher.refreshEntityProfile(this);
        CustomApplication.getInstance().ensureGooglePlayServices(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent, not the one that first started
        // the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A tapped push opens the message tab on the push's type; after a language change the
     * settings tab, where the language was chosen.
     */
    public final void handleIntent(Intent intent) {
        if (MyFirebaseMessagingService.isMessageIntent(intent)) {
            Bundle arguments = new Bundle();
            arguments.putString("type", intent.getStringExtra("type"));
            // A new fragment reads the type from its arguments, while an existing one is told to
            // switch its inner page. "topic" in any letter case picks the topic page, and any
            // other or missing type picks the person page.
            if (tabs[TAB_MESSAGE] == null) {
                tabs[TAB_MESSAGE] = new MessagePagerFragment();
                tabs[TAB_MESSAGE].setArguments(arguments);
            } else if ("topic".equalsIgnoreCase(arguments.getString("type"))) {
                ((MessagePagerFragment) tabs[TAB_MESSAGE]).selectTopicTab();
            } else {
                ((MessagePagerFragment) tabs[TAB_MESSAGE]).selectPersonTab();
            }
            // If the message tab is already current, selectTab returns at once, but the inner page
            // switch above has still been applied.
            selectTab(TAB_MESSAGE);
        } else if (intent.getBooleanExtra("ChangedAppLanguage", false)) {
            selectTab(TAB_SETTING);
        }
    }

    public final void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        // Example: going from home to message hides tabs[0] and clears the home item's selection.
        // It then creates the MessagePagerFragment, adds it to main_container with tag "1", and
        // marks the message item selected.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
            findViewById(tabIds[currentTab]).setSelected(false);
        }
        if (tabs[tab] == null) {
            tabs[tab] = createTab(tab);
        }
        if (tabs[tab].isAdded()) {
            transaction.show(tabs[tab]);
        } else {
            transaction.add(R.id.main_container, tabs[tab], String.valueOf(tab));
        }
        // commitNow runs the transaction at once, so isAdded is already true the next time this
        // tab is chosen.
        transaction.commitNow();
        findViewById(tabIds[tab]).setSelected(true);
        currentTab = tab;
    }

    /**
     * Home starts the scanner (10111) and the favourites editor (1013) from this activity, so their
     * results go on to the tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tabs[TAB_HOME] != null) {
            tabs[TAB_HOME].onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Fragment createTab(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                return new MessagePagerFragment();
            case TAB_MINE:
                return new MineFragment();
            case TAB_SETTING:
                return new SettingFragment();
            default:
                // Any index other than 1 to 3, TAB_HOME included, gives the home fragment.
                return new HomeFragment();
        }
    }

    public final void updateMessageDot() {
        // A count of zero hides the dot as GONE, so it takes no room.
        messageDot.setVisibility(MessageRepository.getInstance().countUnread() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void onEvent(EventMessage event) {
        switch (event.getType()) {
            case UPDATE_BOTTOM_RED_DOT:
                updateMessageDot();
                break;
            case TOKEN_INVALID:
                // The server refused the session's token: the session ends and sign-in is offered.
                if (UserManager.getInstance().hasAccount()) {
                    // A full account is logged out; otherwise only a registered phone is
                    // unregistered. The sign-in choice below is shown even when neither applies.
                    UserManager.getInstance().logout();
                } else if (UserManager.getInstance().isPhoneRegistered()) {
                    UserManager.getInstance().unregisterPhone();
                }
                AppAuthManager.showDefaultAuthSelection(this);
                break;
            case LOGIN:
                // An app or personal entry that waited for the sign-in opens now.
                AppLauncher.openPending(this);
                break;
            default:
                break;
        }
    }

    public final TextView getTabView(int tab) {
        // The view at the tab's id is cast to TextView through the generic findViewById, so the
        // layout must use TextViews there.
        return findViewById(tabIds[tab]);
    }
}
