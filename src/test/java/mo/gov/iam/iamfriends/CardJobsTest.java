/*
 * Follows each card job the way a user reaches it. The path runs from MainActivity into
 * IAMHomeActivity, whose header fragment holds either the CardListFragment pager or the
 * BindCardFragment form, then through the dialogs the home shows, and on to CardListActivity and
 * CardInfoActivity. Each test checks both the screen and what StubServer recorded: device cards,
 * the device-to-euid map and the request log. setUp resets through CardTestSupport and tearDown
 * turns the network back on, because several tests go offline. The static helpers at the end lay
 * out RecyclerViews and the pager at fixed sizes so view holders exist, then find rows, pager
 * pages and shown fragments.
 */
package mo.gov.iam.iamfriends;

import static mo.gov.iam.iamfriends.CardTestSupport.answer;
import static mo.gov.iam.iamfriends.CardTestSupport.bindOnServer;
import static mo.gov.iam.iamfriends.CardTestSupport.deviceCards;
import static mo.gov.iam.iamfriends.CardTestSupport.launchMain;
import static mo.gov.iam.iamfriends.CardTestSupport.message;
import static mo.gov.iam.iamfriends.CardTestSupport.openCardHome;
import static mo.gov.iam.iamfriends.CardTestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.cache.CacheManager;
import app.card.CardRepository;
import app.rx.EventBus;
import app.util.DateUtils;
import mo.gov.account.AccountConsts;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.webview.WebPage;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.activity.CardInfoActivity;
import mo.gov.iam.iamfriends.activity.CardListActivity;
import mo.gov.iam.iamfriends.activity.IAMHomeActivity;
import mo.gov.iam.iamfriends.dialog.CardDetailDialog;
import mo.gov.iam.iamfriends.dialog.PlaceDetailDialog;
import mo.gov.iam.iamfriends.dialog.PlaceImageDialog;
import mo.gov.iam.iamfriends.dialog.SwitchCardDialog;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.event.HeaderEvent;
import mo.gov.iam.iamfriends.fragment.BindCardFragment;
import mo.gov.iam.iamfriends.fragment.CardListFragment;
import mo.gov.iam.iamfriends.fragment.HomeHeaderFragment;
import stubs.server.StubServer;

/**
 * The card jobs as a user reaches them (Mine tab, the card row, the card home with its header of
 * card pager or bind form, and its places), against the stand-in card service.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Returned by reset. bindOnServer writes cards to it, and deviceCards, state() and lastSmsCode
     * read back what the app sent.
     */
    StubServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CardTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Goes back online after every test, passed or failed, so a test that ended offline does
        // not leave the next one without the network.
        CardTestSupport.goOnline();
    }

    @Test
    public void cardHomeListsPlacesRetriesAFailedLoadAndKeepsThemCached() throws Exception {
        MainActivity main = launchMain();
        CardTestSupport.goOffline();
        IAMHomeActivity home = openCardHome(main);
        // no card yet: the add page alone, without the bottom buttons
        CardListFragment cards = cardList(home);
        // A local id of -1 marks the add page, which is the pager's only entry while no card is
        // bound.
        assertEquals(Long.valueOf(-1), cards.mData.get(0).getLocalId());
        assertEquals(View.GONE, cards.groupBottomButton.getVisibility());
        assertTrue(home.places.isEmpty());
        // The offline place load failed, so the list is empty and the empty view sits among the
        // adapter's footers.
        assertTrue(home.adapter.footers.contains(home.emptyView));

        CardTestSupport.goOnline();
        // The empty view's refresh button retries the load, and settle lets it finish; the footer
        // goes away and the place rows follow the adapter's headers.
        home.emptyView.findViewById(R.id.btn_refresh).performClick();
        TestServer.settle();
        assertFalse(home.adapter.footers.contains(home.emptyView));
        assertEquals("Citizen Service Centre", text(placeRow(home, 0), R.id.tv_title));
        assertEquals("North Service Point", home.places.get(1).getName());

        CardTestSupport.goOffline();
        home.finish();
        // The card home is opened again offline and still gets both places, so they came from the
        // cache written by the successful load.
        IAMHomeActivity again = openCardHome(main);
        assertEquals(2, again.places.size());
        assertFalse(again.adapter.footers.contains(again.emptyView));
    }

    @Test
    public void pullToRefreshReloadsTheCards() throws Exception {
        IAMHomeActivity home = openCardHome(launchMain());
        // The card is bound on the server only after the home has loaded, so it can appear only
        // through a reload.
        bindOnServer(server, "M7654321", "62345678", "2");

        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads
        // mListener and calls onRefresh directly. Setting refreshing first matches a real pull, so
        // the last assertion shows the home turned the spinner off when the reload finished.
        home.mSwipeRefresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.mSwipeRefresh)).onRefresh();
        TestServer.settle();
        assertEquals(Arrays.asList("900001"), numbers(cardList(home).mData));
        assertEquals(View.VISIBLE, cardList(home).groupBottomButton.getVisibility());
        assertEquals(2, home.places.size());
        assertFalse(home.mSwipeRefresh.isRefreshing());
    }

    @Test
    public void pagerShowsTheMainCardFirstAndSavesTheCardPagedTo() throws Exception {
        bindOnServer(server, "12345678", "61234567", "1");
        bindOnServer(server, "M7654321", "62345678", "2");
        // The first bind gives cards 800001 and 800002 and the second gives 900001; 800002 is
        // saved as the main card before the home opens.
        CardRepository.saveMainCardNumber("800002");
        CardListFragment cards = cardList(openCardHome(launchMain()));

        // the main card last with a copy in front, and a copy of the first at the end to loop
        assertEquals(Arrays.asList("800002", "800001", "900001", "800002", "800001"), numbers(cards.mData));
        assertEquals("800002", shownCard(cards));
        // Paging to position 2 lands on 900001, and the pager saves the card it pages to as the
        // main card.
        cards.viewPager.setCurrentItem(2);
        assertEquals("900001", CardRepository.getMainCardNumber());

        // a saved main card that is gone gives way to the first card, which is saved
        CardRepository.saveMainCardNumber("123456");
        // REFRESH_CARD posted on the EventBus makes the pager reload; settle delivers it.
        EventBus.getInstance().post(new HeaderEvent(HeaderEvent.Event.REFRESH_CARD));
        TestServer.settle();
        assertEquals("800001", CardRepository.getMainCardNumber());
        // 800001 is now the main card, so the real order is 800002, 900001, 800001, framed by a
        // copy of 800001 in front and a copy of 800002 at the end.
        assertEquals(Arrays.asList("800001", "800002", "900001", "800001", "800002"), numbers(cards.mData));
    }

    @Test
    public void cardDetailShowsTheMemberQrCodeWithTheScreenBrightened() throws Exception {
        bindOnServer(server, "M7654321", "62345678", "2");
        // The system brightness is set to 100 of 255. The asserts show the window goes to 200/255
        // while the detail is open and back to 100/255 once it closes.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        IAMHomeActivity home = openCardHome(launchMain());

        // page() lays out the pager so the page of card 900001 exists; tapping its card view opens
        // CardDetailDialog.
        page(home, "900001").card.performClick();
        TestServer.settle();
        CardDetailDialog detail = shown(home, CardDetailDialog.class);
        assertEquals("900001", detail.memberNumberTextView.getText().toString());
        assertNotNull(((BitmapDrawable) detail.qrcodeImageView.getDrawable()).getBitmap());
        // The card summary row is the last child of the dialog's card layout.
        View summary = detail.cardLayout.getChildAt(detail.cardLayout.getChildCount() - 1);
        assertEquals("Citizen card - Member", text(summary, R.id.tv_summary));
        // The expiry row is the expiry label followed by DateUtils' format of the card's expiry
        // time as the test server returns it.
        assertEquals(app.getString(R.string.iamfriends_expiryDate) + DateUtils.formatDate(new Date(1893427200000L)),
                text(summary, R.id.tv_expiryDate));
        assertEquals(200 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);

        detail.ivClose.performClick();
        TestServer.settle();
        assertEquals(100 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void switchDialogSetsTheMainCardAndRemovesACard() throws Exception {
        bindOnServer(server, "12345678", "61234567", "1");
        IAMHomeActivity home = openCardHome(launchMain());
        CardListFragment cards = cardList(home);
        // With no main card saved, the first card of the holder is shown.
        assertEquals("800001", shownCard(cards));

        // The switch icon opens SwitchCardDialog. Choosing the row of 800002 saves it as the main
        // card, moves the pager to it and closes the dialog.
        cards.ivSwitchBottom.performClick();
        TestServer.settle();
        SwitchCardDialog dialog = shown(home, SwitchCardDialog.class);
        switchRow(dialog, "800002").performClick();
        TestServer.settle();
        assertEquals("800002", CardRepository.getMainCardNumber());
        assertEquals("800002", shownCard(cards));
        assertFalse(dialog.isAdded());

        cards.ivSwitchBottom.performClick();
        TestServer.settle();
        dialog = shown(home, SwitchCardDialog.class);
        // A row's iv_reduce asks before unbinding. Confirming unbinds the card on the server,
        // shows the toast, drops the card from the pager and closes the dialog.
        switchRow(dialog, "800001").findViewById(R.id.iv_reduce).performClick();
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.iamfriends_register_unbind_success), ShadowToast.getTextOfLatestToast());
        assertFalse(deviceCards(server).has("800001"));
        assertEquals(Arrays.asList("800002"), numbers(cards.mData));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void switchNowOpensTheCardHomeWithTheSwitchDialog() throws Exception {
        bindOnServer(server, "M7654321", "62345678", "2");
        MainActivity main = launchMain();
        openCardHome(main).finish();

        // The prompt for the personal service token type is a MaterialDialog with a custom view.
        // Its btn_immediately starts the card home, launched here from the recorded intent, and
        // that home opens with SwitchCardDialog listing the bound card 900001.
        CardRepository.getInstance().showClearCardDialog(main, AccountConsts.TokenType.GOV_PERSONAL_SERVICE.getType());
        TestServer.settle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogCustomViewExtKt.getCustomView(ask).findViewById(R.id.btn_immediately).performClick();
        IAMHomeActivity home = (IAMHomeActivity) TestServer.launch(shadowOf(main).getNextStartedActivity());
        assertEquals("900001", shown(home, SwitchCardDialog.class).cards.get(0).getMemberNumber());
    }

    @Test
    public void bindFormBindsTheCardWithTheSmsCode() throws Exception {
        IAMHomeActivity home = openCardHome(launchMain());
        BindCardFragment form = openBindForm(home);
        // The form offers two credential types and starts with M in the id field.
        assertEquals(2, form.credentialAdapter.getCount());
        assertEquals("M", form.idEditText.getText().toString());
        ((Spanned) form.teamTextView.getText()).getSpans(0, 999, ClickableSpan.class)[0].onClick(form.teamTextView);
        TestServer.settle();
        assertTrue(message(shownAlert()).contains("App terms of use"));
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);

        form.idEditText.setText("7654321");
        form.idTypeSpinner.setSelection(1);
        // A Spinner reports a selection only once laid out, so the home is laid out after
        // setSelection. The assertion below shows the id then reads M7654321.
        layoutHome(home);
        form.checkBox.performClick();
        form.phoneEditText.setText("62345678");
        assertEquals("M7654321", form.idEditText.getText().toString());
        // A requested code gives a success toast, disables the button and the phone field, and
        // turns the button text into a countdown such as "Resend in 59 s".
        form.getCodeButton.performClick();
        TestServer.settle();
        assertEquals(app.getString(R.string.iamfriends_register_getcode_success), ShadowToast.getTextOfLatestToast());
        assertFalse(form.getCodeButton.isEnabled() || form.phoneEditText.isEnabled());
        assertTrue(form.getCodeButton.getTextViewObject().getText().toString().matches("Resend in \\d+ s"));

        // The code the server last sent is entered. Binding marks 900001 as bound on the server,
        // swaps the form for the card list and saves 900001 as the main card.
        form.codeEditText.setText(server.lastSmsCode());
        form.bindButton.performClick();
        TestServer.settle();
        assertEquals(app.getString(R.string.iamfriends_register_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("bound", deviceCards(server).get("900001").getAsString());
        assertTrue(cardList(home).isAdded());
        assertEquals("900001", CardRepository.getMainCardNumber());
        assertEquals(Arrays.asList("900001"), numbers(cardList(home).mData));
    }

    @Test
    public void bindFormChecksItsInputAndTellsTheServiceErrors() throws Exception {
        BindCardFragment form = openBindForm(openCardHome(launchMain()));
        form.checkBox.performClick();
        form.phoneEditText.setText("62345678");
        // These three checks run without settle, so the form rejects the input itself: first an id
        // that is only the prefix, then an empty phone, then a number it refuses as invalid.
        form.requestVerificationCode();
        assertEquals(app.getString(R.string.iamfriends_register_id_error), ShadowToast.getTextOfLatestToast());
        form.idEditText.setText("M7654321");
        form.phoneEditText.setText("");
        form.requestVerificationCode();
        assertEquals(app.getString(R.string.iamfriends_register_phone_required), ShadowToast.getTextOfLatestToast());
        form.phoneEditText.setText("52345678");
        form.requestVerificationCode();
        assertEquals(app.getString(R.string.iamfriends_register_phone_error), ShadowToast.getTextOfLatestToast());

        // no type chosen: the first (the identity card), which is not this holder's
        form.phoneEditText.setText("62345678");
        form.requestVerificationCode();
        TestServer.settle();
        // The server's refusal comes back as the code2001 toast, and the button is enabled again
        // for another try.
        assertEquals(app.getString(R.string.iamfriends_register_code2001), ShadowToast.getTextOfLatestToast());
        assertTrue(form.getCodeButton.isEnabled());

        // Binding with no code entered is refused by the form with the code-required toast.
        form.bindCard();
        assertEquals(app.getString(R.string.iamfriends_register_code_required), ShadowToast.getTextOfLatestToast());
        form.selectedCredential = form.credentialAdapter.getItem(1);
        form.requestVerificationCode();
        TestServer.settle();
        // The second credential type is picked directly, so the code request goes through. The
        // code is then made wrong with an x in front, the server answers code2002 and nothing is
        // bound.
        form.codeEditText.setText("x" + server.lastSmsCode());
        form.bindCard();
        TestServer.settle();
        assertEquals(app.getString(R.string.iamfriends_register_code2002), ShadowToast.getTextOfLatestToast());
        assertFalse(deviceCards(server).has("900001"));
    }

    @Test
    public void bindFormGetsPastAnUnreadableCacheAndSwitchesBackOnceResumed() throws Exception {
        // Writes invalid JSON under the credentials cache key and waits on blockingFirst so it is
        // stored before the home starts. The form still ends up with both credential types.
        CacheManager.writeData("iamfriends_credentials", "[{broken").blockingFirst();
        ActivityController<IAMHomeActivity> controller = Robolectric.buildActivity(IAMHomeActivity.class,
                CardTestSupport.cardHomeIntent(launchMain())).setup();
        TestServer.settle();
        IAMHomeActivity home = controller.get();
        BindCardFragment form = openBindForm(home);
        assertEquals(2, form.credentialAdapter.getCount());

        // the switch back to the card list comes while the card home is in the background
        controller.pause().stop().saveInstanceState(new Bundle());
        // Cancelling while the home is stopped leaves the form in place. The card list replaces it
        // only after start and resume.
        form.cancelButton.performClick();
        TestServer.settle();
        assertTrue(form.isAdded());
        controller.start().resume();
        TestServer.settle();
        assertTrue(cardList(home).isAdded());
    }

    @Test
    public void personalAccountIsOfferedItsCardsToBind() throws Exception {
        CardTestSupport.signInPersonal("alice");
        MainActivity main = launchMain();
        // the card the service names as her main card is kept, not bound yet
        assertEquals(Arrays.asList("800001"), numbers(CardRepository.getInstance().loadUnboundCards()));

        IAMHomeActivity home = openCardHome(main);
        // both her cards are offered: the prompt names the first one of her euid
        assertEquals(app.getString(R.string.iamfriends_to_be_bind, "800001"), message(shownAlert()));
        // Confirming the offer binds 800001, which the server records as main, and the pager shows
        // it.
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.iamfriends_register_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("main", deviceCards(server).get("800001").getAsString());
        assertEquals(Arrays.asList("800001"), numbers(cardList(home).mData));
        home.finish();

        // the one card left is offered next time, and a no is remembered
        home = openCardHome(main);
        // The other card, 800002, is offered on the next visit; declining it means a later visit
        // shows no alert at all.
        assertEquals(app.getString(R.string.iamfriends_to_be_bind, "800002"), message(shownAlert()));
        answer(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
        home.finish();
        openCardHome(main);
        assertNull(shownAlert());

        // at the next start the main card, bound here now, is confirmed again
        int confirmations = confirmations();
        launchMain();
        assertEquals(confirmations + 1, confirmations());
    }

    @Test
    public void signingOutCancelsTheMainCardAndDropsTheOfferedCards() throws Exception {
        CardTestSupport.signInPersonal("alice");
        MainActivity main = launchMain();
        IAMHomeActivity home = openCardHome(main);
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        home.finish();

        // Signing out from the Mine tab's iv_logout and confirming turns the server's record of
        // 800001 from main to bound. It also removes this device from the server's device-to-euid
        // map and empties the local unbound and main lists, while the bound list keeps 800001.
        main.findViewById(R.id.iv_logout).performClick();
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("bound", deviceCards(server).get("800001").getAsString());
        assertFalse(server.state().getAsJsonObject("deviceEuid").has(CustomApplication.getAppDeviceId()));
        assertTrue(CardRepository.getInstance().loadUnboundCards().isEmpty());
        assertTrue(CardRepository.getInstance().loadMainCards().isEmpty());
        assertEquals(Arrays.asList("800001"), numbers(CardRepository.loadBoundCards()));
    }

    @Test
    public void placeOpensItsMapItsDetailAndItsImages() throws Exception {
        IAMHomeActivity home = openCardHome(launchMain());
        View row = placeRow(home, 0);

        // The address icon opens WebViewActivity on the place's map page, built from the place id
        // PL-0001.
        row.findViewById(R.id.iv_address).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(server.url() + "web/demo.html?place=PL-0001", map.getStringExtra(WebViewActivity.EXTRA_URL));

        row.findViewById(R.id.iv_detail).performClick();
        TestServer.settle();
        String detail = shown(home, PlaceDetailDialog.class).htmlText.getText().toString();
        assertTrue(detail, detail.contains("One-stop services") && detail.contains(app.getString(R.string.iamfriends_open_time))
                && detail.contains("09:00-18:00"));

        // The first view under the slide view that has a click listener opens PlaceImageDialog.
        clickable(row.findViewById(R.id.slideview)).performClick();
        TestServer.settle();
        PlaceImageDialog images = shown(home, PlaceImageDialog.class);
        assertEquals(2, images.adapter.getCount());
        // The indicator is the current page plus one over the count; at page 0 it reads "1/2".
        assertEquals((images.mViewPager.getCurrentItem() + 1) + "/2", images.tvIndicator.getText().toString());
        // each page's picture is decoded and shown, not the "could not be loaded" text
        assertEquals(2, images.mViewPager.getChildCount());
        for (int i = 0; i < images.mViewPager.getChildCount(); i++) {
            // Each pager child keeps its PlaceImageDialog.ViewHolder in its tag.
            PlaceImageDialog.ViewHolder page = (PlaceImageDialog.ViewHolder) images.mViewPager.getChildAt(i).getTag();
            assertEquals(View.GONE, page.progress.getVisibility());
            assertEquals(View.GONE, page.errorText.getVisibility());
            assertNotNull(page.image.getDrawable());
        }
    }

    @Test
    public void pageChoosesAMembershipCardFromTheList() throws Exception {
        // A card is bound after the app starts. The page in app CASP then calls
        // chooseMembershipCard, which starts CardListActivity for a result, launched here from the
        // recorded intent.
        Activity main = WebPage.startApp();
        bindOnServer(server, "M7654321", "62345678", "2");
        WebViewActivity page = WebPage.openApp(main, "CASP");
        WebPage.call(page, "chooseMembershipCard", null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        CardListActivity list = (CardListActivity) TestServer.launch(started.intent);

        listRow(list, 0).performClick();
        assertTrue(list.isFinishing());
        // Tapping a row finishes the list with its result. Handing that result to the page makes
        // the page's last script call ok( with the card's number and name.
        page.onActivityResult(started.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String answer = WebPage.lastScript(page);
        assertTrue(answer, answer.startsWith("ok(") && answer.contains("900001") && answer.contains("Citizen card"));
    }

    @Test
    public void cardScreenShowsTheCardAndUnbindsIt() throws Exception {
        bindOnServer(server, "12345678", "61234567", "1");
        CardListActivity list = (CardListActivity) TestServer.launch(new Intent(app, CardListActivity.class));
        listRow(list, 0).performClick();
        // A row of the card list opens CardInfoActivity for that card, with its number, QR code
        // and summary.
        CardInfoActivity info = (CardInfoActivity) TestServer.launch(shadowOf(list).getNextStartedActivity());
        assertEquals("800001", ((TextView) info.findViewById(R.id.tv_card)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        assertEquals("Citizen card - Member", text(info.findViewById(R.id.layout_card), R.id.tv_summary));

        // The right icon asks to unbind. Confirming unbinds 800001, shows the toast and finishes
        // the screen, and the list underneath is left with the one remaining card.
        info.findViewById(R.id.right_icon).performClick();
        answer(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.iamfriends_register_unbind_success), ShadowToast.getTextOfLatestToast());
        assertFalse(deviceCards(server).has("800001"));
        assertTrue(info.isFinishing());
        // the list reloads on the card update
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** How often this device confirmed card 800001 as its main card (bind-main-card3). */
    int confirmations() {
        String log = server.state().getAsJsonArray("requests").toString();
        // A limit of -1 keeps trailing empty strings, so pieces minus one always equals the number
        // of matches. For a log of "a X b X", splitting gives ["a ", " b ", ""], so the count is
        // 2, where the default limit would drop the last piece and give 1.
        return log.split("bind-main-card3\\?cardId=800001&deviceId=" + CustomApplication.getAppDeviceId(), -1).length - 1;
    }

    // ---- the screens

    static HomeHeaderFragment header(IAMHomeActivity home) {
        // The header fragment is found by its container id; its cardListFragment and
        // bindCardFragment fields are the two header contents the tests switch between.
        return (HomeHeaderFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home_header);
    }

    static CardListFragment cardList(IAMHomeActivity home) {
        return header(home).cardListFragment;
    }

    static BindCardFragment openBindForm(IAMHomeActivity home) {
        // The add page is the pager page whose tvCard text is empty, and its ivAdd opens the bind
        // form.
        page(home, "").ivAdd.performClick();
        TestServer.settle();
        assertTrue(header(home).bindCardFragment.isAdded());
        return header(home).bindCardFragment;
    }

    static void layoutHome(IAMHomeActivity home) {
        // A RecyclerView creates view holders only once measured and laid out, so the home list is
        // given a fixed size first.
        CardTestSupport.layout(home.mRecyclerView, 1080, 8000);
    }

    static View placeRow(IAMHomeActivity home, int index) {
        layoutHome(home);
        // The adapter's header rows come before the places, so place index 0 sits at position
        // headerCount().
        return home.mRecyclerView.findViewHolderForAdapterPosition(home.adapter.headerCount() + index).itemView;
    }

    static List<String> numbers(List<CardInfo> list) {
        List<String> numbers = new ArrayList<>();
        for (CardInfo card : list) {
            numbers.add(card.getMemberNumber());
        }
        return numbers;
    }

    static String shownCard(CardListFragment cards) {
        // The current pager item can be one of the loop copies, so the number is read from mData
        // at that position rather than from the card list itself.
        return cards.mData.get(cards.viewPager.getCurrentItem()).getMemberNumber();
    }

    /** The pager page of the card with that number ("" for the add page). */
    static CardListFragment.ViewHolder page(IAMHomeActivity home, String number) {
        layoutHome(home);
        ViewGroup pager = cardList(home).viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only laid-out pages are children of the pager, and each keeps its ViewHolder in its
            // tag. The page is matched by the card number it shows.
            CardListFragment.ViewHolder holder = (CardListFragment.ViewHolder) pager.getChildAt(i).getTag();
            if (number.equals(holder.tvCard.getText().toString())) {
                return holder;
            }
        }
        // Throwing instead of returning null makes a missing page fail the test right here.
        throw new AssertionError("no page for card " + number);
    }

    static View switchRow(SwitchCardDialog dialog, String number) {
        CardTestSupport.layout(dialog.recyclerView, 1080, 2000);
        // The dialog's rows follow dialog.cards, so a card's row position is its index in that
        // list.
        return dialog.recyclerView.findViewHolderForAdapterPosition(numbers(dialog.cards).indexOf(number)).itemView;
    }

    static View listRow(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Fixed size so the list creates view holders for the first rows.
        CardTestSupport.layout(rows, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given type that is added is returned; a missing one fails
            // with an AssertionError naming the type.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view under root that reacts to a tap. */
    static View clickable(View root) {
        // Depth-first: the root is checked before its children and each child's subtree before the
        // next child, so the first match in layout order is returned, or null if no view has a
        // click listener.
        if (root.hasOnClickListeners()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
