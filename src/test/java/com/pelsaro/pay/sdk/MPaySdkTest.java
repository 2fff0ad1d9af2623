/*
 * Exercises the payment SDK through a page opened by PayPage. Each test creates an order on the
 * test server, has the page call requestPay, picks the payment button, and then reads the links,
 * services and result screens the SDK started from Robolectric's shadows. The outcome reaches the
 * page only after the result activity's submit button is clicked. The tests check that by
 * comparing the last script run in the page with answer(success, code, message). Which path runs
 * depends on the installed payment app: versionCode 86 opens a link, 85 goes through a cashier
 * service, and with no app installed the in-app cashier popup is used.
 */
package com.pelsaro.pay.sdk;

import static app.payment.manager.PayPage.answer;
import static app.payment.manager.PayPage.lastScript;
import static app.payment.manager.PayPage.order;
import static app.payment.manager.PayPage.payWith;
import static app.payment.manager.PayPage.requestPay;
import static app.payment.manager.PayPage.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelsaro.pay.sdk.base.ConstantBase;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;
import com.pelsaro.pay.sdk.util.JsInterface;
import com.pelsaro.pay.sdk.util.MyHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.payment.manager.PayPage;
import mo.gov.iam.TestServer;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.payment.activity.IamPayResultActivity;

/**
 * The MPay SDK's paths as PaymentManager reaches them from a page's requestPay, and
 * the result page (5.3) that reports the outcome to the page as {code, message}.
 */
@RunWith(RobolectricTestRunner.class)
public class MPaySdkTest {

    WebViewActivity page;

    @Before
    public void setUp() throws Exception {
        // A fresh page per test keeps the started-activity queues of one test out of the next.
        page = PayPage.open();
    }

    private String payByMPay(String amount) {
        // order is given a status, the amount and a JSON array of allowed methods, and returns the
        // id that the page then asks to pay.
        String id = order("INIT", amount, "[\"MPAY\"]");
        requestPay(page, "{\"paymentId\":\"" + id + "\"}");
        // Pressing the button starts the payment; what it starts depends on whether the payment
        // app is installed and on its version.
        payWith(R.id.btn_mpay);
        return id;
    }

    private void installMPay(int versionCode) {
        PackageInfo info = new PackageInfo();
        // The package name comes from ConstantBase, so the SDK's installed-app check finds exactly
        // this package.
        info.packageName = ConstantBase.getMPayPackageName();
        info.versionCode = versionCode;
        shadowOf(page.getPackageManager()).installPackage(info);
    }

    private IamPayResultActivity resultPage() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(IamPayResultActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start activities on its own, so the result activity is built from
        // the captured intent; setup runs it to resumed, which fills its views.
        return Robolectric.buildActivity(IamPayResultActivity.class, intent).setup().get();
    }

    /** MPay 86 or newer: its startPay link, and the result broadcast it sends back. */
    @Test
    public void mpayAppLinkAndResultBroadcast() {
        installMPay(86);
        String id = payByMPay("12.5");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals("mpay://mpayclient/?startPay", link.getDataString());
        // payInfo begins with the method and the order id, joined by colons; the rest of it is not
        // checked.
        assertTrue(link.getStringExtra("payInfo").startsWith("MPAY:" + id + ":"));
        assertTrue(link.getBooleanExtra("isSDK", false));

        // The broadcast sent from the page plays the payment app's reply; code 9000 makes the
        // result page show success.
        page.sendBroadcast(new Intent(MPaySdk.action_receiver_pay_result).putExtra("code", "9000").putExtra("result", "paid"));
        // Settling lets the receiver run and the result page be started before it is read.
        PayPage.settle();
        IamPayResultActivity result = resultPage();
        // The amount is shown after the currency exactly as ordered, so 12.5 stays 12.5.
        assertEquals("MOP 12.5", result.tvPayment.getText().toString());
        assertEquals(string(R.string.pay_success), result.tvStatus.getText().toString());
        result.btnSubmit.performClick();
        // Only this click sends the result to the page, as success with the broadcast's code and
        // text.
        assertEquals(answer(true, "9000", "paid"), lastScript(page));
    }

    /** An older MPay: its cashier service is bound and its cashier opened; the unknown result fails. */
    @Test
    public void olderMPayAppUsesCashierService() {
        // With versionCode 85, the SDK takes the cashier-service path instead of the link.
        installMPay(85);
        payByMPay("100");
        PayPage.settle();
        // The cashier service is started by its component name.
        assertEquals(ConstantBase.startServiceName,
                shadowOf(page.getApplication()).getNextStartedService().getComponent().getClassName());
        // The result page was started before the cashier activity, so it comes first out of the
        // queue.
        IamPayResultActivity result = resultPage();
        Intent cashier = shadowOf(page).getNextStartedActivity();
        assertEquals("android.openapi.macaupay.cashier", cashier.getAction());
        assertTrue(cashier.getStringExtra("payInfo").startsWith("MPAY:"));
        // By the time the cashier is open, the service connection has already been unbound.
        assertEquals(1, shadowOf(page.getApplication()).getUnboundServiceConnections().size());
        assertEquals("MOP 100", result.tvPayment.getText().toString());
        assertEquals(string(R.string.pay_sdk_result_unknown), result.tvStatus.getText().toString());
        result.btnSubmit.performClick();
        // With no reply from the payment app, the page gets a failure with 6004 and the
        // unknown-result text.
        assertEquals(answer(false, "6004", string(R.string.pay_sdk_result_unknown)), lastScript(page));
    }

    /** No MPay app: the cashier popup closed on an unpaid order is a cancel (6001); a failed status is unknown (6004). */
    @Test
    public void cashierClosedUnpaidOrFailed() throws Exception {
        // No payment app is installed here, so the SDK opens its cashier popup, which
        // PayPage.cashier reaches through its JsInterface.
        String id = payByMPay("12.5");
        JsInterface cashier = PayPage.cashier(page);
        // Posting the popup's postData as the form field MSG to the server's user URL returns the
        // cashier HTML, which shows the order as unpaid.
        String html = PayPage.post(MyHttpClient.getServerUserUrl(), "MSG=" + cashier.mNewH5PopupWindow.postData);
        assertTrue(html, html.contains(id + ": Fee, 12.5 MOP, unpaid"));
        // Closing an unpaid order without any pay callback ends as a user cancel, 6001.
        cashier.closePay();
        PayPage.settle();
        IamPayResultActivity result = resultPage();
        assertEquals(string(R.string.pay_sdk_user_cancel), result.tvStatus.getText().toString());
        result.btnSubmit.performClick();
        assertEquals(answer(false, "6001", string(R.string.pay_sdk_user_cancel)), lastScript(page));

        payByMPay("12.5");
        cashier = PayPage.cashier(page);
        // A pay callback with status 1001 before the close turns the outcome into an unknown
        // result instead of a cancel.
        cashier.payCallBack("{\"status\":\"1001\"}");
        cashier.closePay();
        PayPage.settle();
        assertEquals(string(R.string.pay_sdk_result_unknown), resultPage().tvStatus.getText().toString());
    }

    /** aliPay: the gateway's order goes to Alipay, which leaves it unpaid; a gateway error is 6004. */
    @Test
    public void aliPayThroughGateway() {
        // The listener collects only aliPay results; the other two callbacks do nothing.
        final List<PayResult> results = new ArrayList<>();
        MPaySdkInterfaces listener = new MPaySdkInterfaces() {
            public void MPayInterfaces(PayResult tData) {
            }

            public void AliPayInterfaces(PayResult tData) {
                results.add(tData);
            }

            public void WeChatPayInterfaces(PayResult tData) {
            }
        };
        MPaySdk.aliPay(page, "{\"paymentId\":\"" + order("INIT", "12.5", "[\"MPAY\"]") + "\"}", listener);
        // aliPay answers asynchronously over HTTP, so up to 20 settle rounds run until a result
        // arrives; a hang then fails on the size check instead of blocking.
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            TestServer.settle();
        }
        assertEquals(1, results.size());
        // The gateway's order is reported back as 6001 with the text User cancelled.
        assertEquals("6001", results.get(0).getResultStatus());
        assertEquals("User cancelled", results.get(0).getResult());

        // Input that is not JSON makes the gateway call fail, and the listener gets 6004 with 1001
        // as the result text.
        MPaySdk.aliPay(page, "not json", listener);
        for (int i = 0; i < 20 && results.size() < 2; i++) {
            TestServer.settle();
        }
        assertEquals("6004", results.get(1).getResultStatus());
        assertEquals("1001", results.get(1).getResult());
    }
}
