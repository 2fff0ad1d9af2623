package unnamed;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.PayRespCode;
import com.pelsaro.pay.sdk.util.Str2Hex;

/**
 * Waits for the result of the MPay app's cashier service (BineConnection) and hands it to the
 * handler as PayResult JSON in msg.obj.
 *
 * Stand-in: the MPay app is not on this device and its binder protocol is not available, so the
 * thread reports the result as unknown (6004), which leaves the order unpaid.
 */
public class PayBinderThread extends Thread {

    public IBinder binder;
    public Handler handler;

    public PayBinderThread(IBinder binder, Handler handler) {
        this.binder = binder;
        this.handler = handler;
    }

    @Override
    public void run() {
        PayResult result = new PayResult();
        result.setResultStatus(PayRespCode.PayResultUnKnow);
        result.setResult(Str2Hex.payResultUnknownMessage);

        // obtainMessage ties the message to this handler, so the result is delivered on the
        // handler's looper, not on this thread.
        Message msg = handler.obtainMessage();
        // The handler gets a JSON string, not the PayResult object.
        msg.obj = new Gson().toJson(result);
        handler.sendMessage(msg);
    }
}
