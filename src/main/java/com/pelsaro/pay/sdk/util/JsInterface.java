/*
 * Exposes methods to JavaScript in a WebView so a payment page can close its popup window or
 * report a payment status. Each call is posted to the view's thread before touching UI or
 * callbacks, since bridge methods are invoked off the main thread. payCallBack maps the page's
 * status into a PayResult and passes it to the PayStateInterfaces supplied at construction.
 */
package com.pelsaro.pay.sdk.util;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.base.activity.H5PopupWindow;
import com.pelsaro.pay.sdk.base.activity.NewH5PopupWindow;
import com.pelsaro.pay.sdk.interfaces.PayRespCode;
import com.pelsaro.pay.sdk.interfaces.PayStateInterfaces;

import unnamed.PayCallback;

public class JsInterface {

	public Context mContext;
	public H5PopupWindow mH5PopupWindow;
	public NewH5PopupWindow mNewH5PopupWindow;
	public PayStateInterfaces psi;
	/**
	 * Created on the first callback and reused, so later callbacks overwrite the same object the
	 * listener received before.
	 */
	public PayResult result;

	public WebView view;


	/**
	 * Only the two popup constructors set psi; payCallBack calls it, so the bridge built from the
	 * view and context alone must not receive that call.
	 */
	public JsInterface(WebView view,Context context, NewH5PopupWindow popupWindow, PayStateInterfaces psi) {

		this.mContext = context;
		this.mNewH5PopupWindow = popupWindow;
		this.psi = psi;
		this.view = view;

	}
	public JsInterface(WebView view,Context context, H5PopupWindow popupWindow, PayStateInterfaces psi) {

		this.mContext = context;
		this.mH5PopupWindow = popupWindow;
		this.psi = psi;
		this.view = view;

	}

	public JsInterface(WebView view,Context context) {
		this.mContext = context;
		this.view = view;
	}

	@JavascriptInterface
	public void closePay() {
		view.post(new Runnable() {
			@Override
			public void run() {
				// Either popup may be null depending on the constructor used, so each one is
				// dismissed only if present.
				if(mH5PopupWindow != null) {
					mH5PopupWindow.dismiss();
				}
				if(mNewH5PopupWindow != null) {
					mNewH5PopupWindow.dismiss();
				}
			}
		});


	}
    @JavascriptInterface
	public void payCallBack(final String json) {

		Logger.d(json);
		view.post(new Runnable() {
			@Override
			public void run() {
				// Parsing runs inside the posted runnable, so the page's JSON is handled on the
				// view's thread.
				PayCallback callback = PayCallback.parse(json);
				if(result == null) {
					result = new PayResult();
				}
				if(callback != null) {
					String status = callback.getStatus();
					// Only the exact status "0000" counts as success; any other status, like an
					// unparsable callback, reports an unknown result.
					switch (status) {
						case "0000":
							result.setResultStatus(PayRespCode.PaySucceed);
							result.setResult(Str2Hex.paySuccessMessage);
							break;

						default:
							result.setResultStatus(PayRespCode.PayResultUnKnow);
							result.setResult(Str2Hex.payResultUnknownMessage);
							break;
					}
				} else {
					result.setResultStatus(PayRespCode.PayResultUnKnow);
					result.setResult(Str2Hex.payResultUnknownMessage);
				}
				psi.getPayState(result);
			}
		});


	}




}
