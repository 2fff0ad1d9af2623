/*
 * Runs the H5 payment page in a full-screen popup and reports one PayResult when the popup closes.
 * initView dims the host activity, builds the views, exposes a JsInterface to the page and POSTs
 * MSG= plus postData to MyHttpClient's server URL. PageWebViewClient opens downMPay links through
 * a VIEW intent, runs alipay links through PayTask on a worker thread, and loads every other link
 * in place. payResult is set by resultHandler from the Alipay result or through getPayState.
 * dismiss sends it to interfaces, or sends a 6001 cancel result if nothing arrived.
 */
package com.pelsaro.pay.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;
import com.pelsaro.pay.sdk.interfaces.MacauPaySdkInterfaces;
import com.pelsaro.pay.sdk.interfaces.PayStateInterfaces;
import com.pelsaro.pay.sdk.util.JsInterface;
import com.pelsaro.pay.sdk.util.Logger;
import com.pelsaro.pay.sdk.util.MyHttpClient;
import com.pelsaro.pay.sdk.util.Str2Hex;

import java.net.URL;

import unnamed.WebViewSettings;

public class H5PopupWindow extends PopupWindow implements View.OnLongClickListener, PayStateInterfaces {

    public Activity activity;
    public WebView webView;
    public String postData;
    public MacauPaySdkInterfaces interfaces;
    public ProgressBar progressBar;
    public JsInterface jsInterface;
    public PayResult payResult;

    /**
     * This constructor does not keep its callback, so interfaces stays null and dismiss delivers
     * no result.
     */
    public H5PopupWindow(Activity activity, String postData, MPaySdkInterfaces interfaces) {
        super(activity);
        this.activity = activity;
        this.postData = postData;
        initView();
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before initView
     * starts loading. It is bound to the Looper of the thread that builds the popup. Status 6001
     * is stored but keeps the popup open, and a later dismiss reports that stored 6001 instead of
     * its own default. Any other status dismisses the popup at once, which reports the result.
     */
    public Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            payResult = new PayResult((String) msg.obj);
            payResult.setResult(payResult.getMemo());
            if (!payResult.getResultStatus().equals("6001"))
                H5PopupWindow.this.dismiss();
            return false;
        }
    });

    public H5PopupWindow(Activity activity, String postData, MacauPaySdkInterfaces interfaces) {
        super(activity);
        this.activity = activity;
        this.postData = postData;
        this.interfaces = interfaces;
        initView();
    }

    /**
     * The progress bar is added after the WebView in the same FrameLayout, so its 10-pixel strip
     * draws over the top edge of the page. Max 100 matches the 0 to 100 progress that
     * WebChromeClient reports.
     */
    private View getView() {
        LinearLayout root = new LinearLayout(activity);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(lp);

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(lp);
        root.addView(frameLayout);

        webView = new WebView(activity);
        webView.setLayoutParams(lp);
        frameLayout.addView(webView);

        progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setMax(100);
        frameLayout.addView(progressBar);
        return root;
    }

    private void initView() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; dismiss restores alpha to 1.
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);

        // Must run before WebViewSettings.apply and the client setup, because getView is what
        // creates webView and progressBar.
        setContentView(getView());

        WebViewSettings.apply(webView, activity);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        jsInterface = new JsInterface(webView, activity, this, this);
        // Page scripts reach jsInterface as the global object macaupay. It is also given this
        // popup, which implements PayStateInterfaces.
        webView.addJavascriptInterface(jsInterface, "macaupay");
        webView.setOnLongClickListener(this);
        String postUrl = MyHttpClient.getServerUserUrl();
        // The body is the text MSG= followed by postData, turned into bytes by getBytes() in the
        // platform default charset.
        webView.postUrl(postUrl, ("MSG=" + postData).getBytes());
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);//设置popupwindow是否可以获取焦点,false。则按钮都不能点击
        this.setBackgroundDrawable(new BitmapDrawable());//设置空白的背景，否则不会有popupwindow的效果
        this.setTouchable(true); // 设置popupwindow可点击
    }


    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println(url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page resets the bar to 0 and shows it; onPageFinished hides it again.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            Logger.d(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.d(url);
            if (url.contains("downMPay")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else if (url.contains("alipay")) {
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            URL urlFree = new URL(url);
                            String query = urlFree.getQuery();
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(query, true);
                            Logger.d(result);

                            Message msg = new Message();
                            msg.obj = result;
                            // Hands the result to the thread that owns resultHandler, where the
                            // popup can be dismissed.
                            resultHandler.sendMessage(msg);
                        } catch (Exception e) {
                        }
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Feeds WebView load progress (0 to 100) into the bar.
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Not consumed, so the WebView's default long-press handling still runs.
        return false;
    }

    @Override
    public void dismiss() {
        // Each call closes the popup, then undoes initView's dimming, whether the user,
        // resultHandler or other code triggered it.
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        // No result came from Alipay or the page, so the close counts as a user cancel with status
        // 6001.
        if (payResult == null) {
            payResult = new PayResult();
            payResult.setResultStatus("6001");
            payResult.setResult(Str2Hex.userCancelMessage);
        }
        // interfaces is null after the MPaySdkInterfaces constructor, and then no result is
        // delivered.
        if (interfaces != null)
            interfaces.MPayInterfaces(payResult);
    }

    @Override
    public void getPayState(PayResult result) {
        // Only stores the result; it is reported when the popup is dismissed.
        payResult = result;
    }
}
