package app.payment.manager;

import static app.payment.manager.PayPage.answer;
import static app.payment.manager.PayPage.dialog;
import static app.payment.manager.PayPage.lastScript;
import static app.payment.manager.PayPage.message;
import static app.payment.manager.PayPage.order;
import static app.payment.manager.PayPage.payWith;
import static app.payment.manager.PayPage.press;
import static app.payment.manager.PayPage.requestPay;
import static app.payment.manager.PayPage.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsaro.pay.sdk.util.JsInterface;
import com.pelsaro.pay.sdk.util.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mo.gov.iam.TestServer;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.payment.activity.IamPayResultActivity;
import mo.gov.iam.payment.model.PayChannel;

/**
 * Paying an order: the page's requestPay through WebViewActivity's bridge or the
 * iamconnect://app.pay link, the order's status, the channel popup, the pay page or MPay, and
 * the answer {code, message} to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * A fresh page per test; every bridge call and link in this class goes through it.
     */
    WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        page = PayPage.open();
    }

    /** CEP: the pay page opens for result; back from it the paid order is reported to the page. */
    @Test
    public void payByCepThroughBridge() {
        // An order on the test server with status INIT, amount 12.5 and channels CEP and MPAY; the
        // returned id is what the page asks to pay.
        String id = order("INIT", "12.5", "[\"CEP\",\"MPAY\"]");
        requestPay(page, "{\"paymentId\":\"" + id + "\",\"startPay\":\"onStart\"}");
        // With both channels offered, the popup comes up with CEP already selected.
        assertEquals(PayChannel.CEP, PaymentManager.getInstance().channelDialog.selectedChannel);
        payWith(R.id.btn_cep);

        // The page's startPay callback runs once with the chosen channel and is then deleted from
        // window, so it cannot fire a second time.
        assertEquals("onStart({payChannel: \"CEP\"});delete window.onStart;", lastScript(page));
        // The pay page must be started for result with REQUEST_PAY_PAGE, or its return would not
        // reach this page's payment.
        ShadowActivity.IntentForResult payPage = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.REQUEST_PAY_PAGE, payPage.requestCode);
        assertEquals(TestServer.server.url() + "web/cep/pay?paymentId=" + id,
                payPage.intent.getStringExtra(WebViewActivity.EXTRA_URL));

        // The order is queried again on return, so it must be paid on the server before the result
        // comes back.
        TestServer.server.markPaid(id);
        shadowOf(page).receiveResult(payPage.intent, Activity.RESULT_OK, null);
        // Lets the status query finish before the dialog is read.
        PayPage.settle();
        assertEquals(string(R.string.pay_msg_success), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The page gets its answer only after the dialog is confirmed; code "1" means paid.
        assertEquals(answer(true, "1", string(R.string.pay_msg_success)), lastScript(page));
    }

    /** The link opens the channels; MPay without its app pays in the SDK's cashier, then the result page. */
    @Test
    public void payByMPayThroughLink() throws Exception {
        String id = order("INIT", "100", "[\"MPAY\"]");
        // True means the app took the link and the WebView does not load it.
        boolean handled = webViewClient(page).shouldOverrideUrlLoading(page.mWebView,
                "iamconnect://app.pay?paymentId=" + id);
        assertTrue(handled);
        // The order is queried before the channels can be shown.
        PayPage.settle();
        payWith(R.id.btn_mpay);

        // Without the MPay app, the SDK's cashier window is the one that takes the payment.
        JsInterface cashier = PayPage.cashier(page);
        assertNotNull(cashier);
        TestServer.server.markPaid(id);
        // the cashier page: posted MSG=payInfo, it reports a paid order and closes
        String html = PayPage.post(MyHttpClient.getServerUserUrl(), "MSG=" + cashier.mNewH5PopupWindow.postData);
        // The page's HTML is the failure message, so a failed check shows what the cashier
        // returned.
        assertTrue(html, html.contains(id + ": Fee, 100 MOP, paid"));
        // Status "0000" is reported as a successful payment.
        cashier.payCallBack("{\"status\":\"0000\"}");
        cashier.closePay();
        PayPage.settle();

        IamPayResultActivity result = Robolectric.buildActivity(IamPayResultActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The amount "100" is shown with the currency first, as "MOP 100".
        assertEquals("MOP 100", result.tvPayment.getText().toString());
        assertEquals(string(R.string.pay_success), result.tvStatus.getText().toString());
        result.btnSubmit.performClick();
        assertTrue(result.isFinishing());
    }

    /** STARTED with the pay info kept: back unpaid, the user is asked and the pay page opens again. */
    @Test
    public void unpaidReturnResumesStartedPayment() {
        String id = order("INIT", "12.5", "[\"CEP\"]");
        requestPay(page, "{\"paymentId\":\"" + id + "\"}");
        payWith(R.id.btn_cep);
        ShadowActivity.IntentForResult payPage = shadowOf(page).getNextStartedActivityForResult();

        // Starting the CEP payment left the order STARTED, so coming back unpaid asks whether to
        // resume rather than fail.
        shadowOf(page).receiveResult(payPage.intent, Activity.RESULT_CANCELED, null);
        PayPage.settle();
        assertEquals(string(R.string.pay_msg_started), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult again = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.REQUEST_PAY_PAGE, again.requestCode);
        // Resuming reuses the kept pay info, so the same pay page URL opens again.
        assertEquals(payPage.intent.getStringExtra(WebViewActivity.EXTRA_URL),
                again.intent.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    /** STARTED elsewhere (no pay info here): confirming cancels it and queries again, which offers the channels. */
    @Test
    public void startedOrderWithoutPayInfoIsCancelledAndQueriedAgain() {
        // STARTED on the server, but this app holds no pay info for it.
        String id = order("STARTED", "12.5", "[\"MPAY\"]");
        requestPay(page, "{\"paymentId\":\"" + id + "\"}");
        assertEquals(string(R.string.pay_msg_started), message(dialog()));
        // The question comes before any channel popup.
        assertNull(PaymentManager.getInstance().channelDialog);

        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming cancels the order on the server before it is queried again.
        assertEquals("CANCELLED", TestServer.server.state().getAsJsonObject("payments")
                .getAsJsonObject(id).get("status").getAsString());
        // After the cancel the order is payable again, so the channels are offered.
        assertEquals(PayChannel.MPAY, PaymentManager.getInstance().channelDialog.selectedChannel);
    }

    /** A paid order is reported as success (code 1); unknown or bad orders fail with the HTTP code or -1. */
    @Test
    public void ordersThatCannotBePaid() {
        // NOTIFIED counts as already paid and is answered as success without a channel step.
        requestPay(page, "{\"paymentId\":\"" + order("NOTIFIED", "30", "[\"CEP\"]") + "\"}");
        assertEquals(string(R.string.pay_msg_success), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(answer(true, "1", string(R.string.pay_msg_success)), lastScript(page));

        requestPay(page, "{\"paymentId\":\"NO-SUCH-ORDER\"}");
        assertEquals(string(R.string.pay_err_order_invalid), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // For an unknown order the HTTP status, here 404, is the code the page gets.
        assertEquals(answer(false, "404", string(R.string.pay_err_order_invalid)), lastScript(page));

        requestPay(page, "{\"paymentId\":\"" + order("REFUNDED", "30", "[\"CEP\"]") + "\"}");
        assertEquals(string(R.string.pay_err_status_invalid, "REFUNDED"), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // A status that cannot be paid is named in the message and answered with -1.
        assertEquals(answer(false, "-1", string(R.string.pay_err_status_invalid, "REFUNDED")), lastScript(page));
    }

    /** Closing the channel popup, or an order without a known channel, answers the page -1 (cancelled). */
    @Test
    public void channelPopupCancelledOrEmpty() {
        requestPay(page, "{\"paymentId\":\"" + order("INIT", "12.5", "[\"CEP\"]") + "\"}");
        // Closing the popup clears channelDialog and answers with the cancel message.
        PaymentManager.getInstance().channelDialog.contentView.findViewById(R.id.btn_close).performClick();
        assertNull(PaymentManager.getInstance().channelDialog);
        assertEquals(answer(false, "-1", string(R.string.pay_msg_cancel)), lastScript(page));

        // FAILED still reaches the channel step, but ALIPAY is not a known channel, so no popup
        // opens.
        requestPay(page, "{\"paymentId\":\"" + order("FAILED", "12.5", "[\"ALIPAY\"]") + "\"}");
        assertEquals(string(R.string.pay_err_channel_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(answer(false, "-1", string(R.string.pay_msg_cancel)), lastScript(page));
    }

    /** An order paid while the channels were shown: starting fails with the HTTP code. */
    @Test
    public void startFailsForOrderPaidMeanwhile() {
        // A CANCELLED order is payable; it is marked paid on the server while the popup is open.
        String id = order("CANCELLED", "12.5", "[\"CEP\"]");
        requestPay(page, "{\"paymentId\":\"" + id + "\"}");
        TestServer.server.markPaid(id);
        payWith(R.id.btn_cep);
        // Nothing is started when the server refuses the start.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(string(R.string.pay_err_start, "409"), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The server's 409 becomes both the code and part of the message.
        assertEquals(answer(false, "409", string(R.string.pay_err_start, "409")), lastScript(page));
    }

    /** Without a paymentId the bridge fails the call and the link shows a toast; no order is queried. */
    @Test
    public void missingPaymentId() {
        requestPay(page, "{\"startPay\":\"onStart\"}");
        // The expected text, including its full-width colon and trailing space, must match the
        // bridge's answer exactly.
        assertEquals(answer(false, "INVALID_PARAMETER", "Call failed：The parameter of paymentId is required. "), lastScript(page));

        // A link without paymentId is still taken by the app, so the WebView does not load it.
        assertTrue(webViewClient(page).shouldOverrideUrlLoading(page.mWebView, "iamconnect://app.pay?x=1"));
        assertEquals(string(R.string.pay_paymentId_empty), ShadowToast.getTextOfLatestToast());
        // No payment was started, so the manager holds no activity.
        assertNull(PaymentManager.getInstance().activityRef);
    }

    static android.webkit.WebViewClient webViewClient(WebViewActivity page) {
        // This is the client WebViewActivity installed, so links run through the app's own
        // handling.
        return shadowOf(page.mWebView).getWebViewClient();
    }
}
