/*
 * Declares the operations that JsBridge hands off to its host. Most methods take a cbid string
 * that JsBridge got by registering the page's callback with CallbackRegistry, and the implementer
 * answers the page later through that id. onClose, getCurrentPosition, watchPosition,
 * clearPosition, keepScreenOn and releaseScreenOn take no cbid.
 */
package app.webview;

import app.json.JsParams;

/**
 * JavaScriptBridge 事件监听器
 */
public interface BridgeListener {

    void onClose();
    void chooseImage(String cbid, Object args);
    void chooseMembershipCard(String cbid);
    void chooseVideo(String cbid, Object args);
    void scanCode(String cbid);
    void camera(String cbid, Object args);
    void getAuthLevelToken(String cbid);
    void getCurrentPosition(JsParams args);

    void getMembershipCards(String cbid, boolean fetchHead);

    void startAccelerometer(String cbid);

    void stopAccelerometer(String cbid);

    /**
     * interval is the page's "interval" parameter, which JsBridge reads with a default of 0 when
     * it is missing.
     */
    void startCompass(long interval, String cbid);

    void stopCompass(String cbid);

    void startGyroscope(String cbid);

    void stopGyroscope(String cbid);

    void startDeviceMotion(String cbid);

    void stopDeviceMotion(String cbid);

    void clearPosition();

    void keepScreenOn();

    void releaseScreenOn();

    void playVoice(String cbid, String fileName);

    void startRecord(String cbid, JsParams params);

    void stopRecord(String cbid);

    void watchPosition(JsParams params);

    void requestToken(String cbid, Object args);

    void requestPermission(String cbid, String permission);
    void requestPay(String cbid, JsParams params);

    void uploadFile(String cbid, JsParams params);
    void verifyMobile(String cbid);

	void openApp(String cbId, JsParams params);
}
