// Stand-in for cn.bingoogolapple.qrcode.zxing.ZXingView (BGAQRCode-Android, which no reachable
// registry serves): the ZXing flavour of the scanner view; see QRCodeView for what the stand-in
// does without a camera.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
