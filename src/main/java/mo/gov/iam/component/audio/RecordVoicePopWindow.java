/*
 * A full-screen popup shown during a recording. It animates the status image and shows the input
 * level and the seconds left, and the recorder decides whether a tap on it closes it.
 */
package mo.gov.iam.component.audio;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.web.voice.VoiceRecorder;
import mo.gov.iam.friend.R;

/**
 * 錄音窗口：錄音動畫、音量與剩餘時間
 */
public class RecordVoicePopWindow extends PopupWindow {

    public TextView mTvRcStatus;
    public ImageView mIvRcStatus;
    public ImageView mIvRcVolume;
    public TextView mTvRcTime;

    public RecordVoicePopWindow(Activity activity) {
        // Inflated without a parent and sized MATCH_PARENT both ways, so the window covers the
        // whole page.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_record_voice, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this, getContentView());
        // Colour 0 is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
        // 窗口蓋住整個頁面；只有網頁允許 touchable 時，點擊窗口外圍才關閉（關閉時停止錄音）
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceRecorder.getInstance().canDismissByTouch()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 開始錄音動畫
     */
    public void startAnimation() {
        ((VoiceImageView) mIvRcStatus).startVoiceAnimation();
    }

    /**
     * 更新音量，小於 0 按 0 顯示
     */
    public void updateSoundSize(int soundSize) {
        // Example: a level of -3 is shown as 0, and 7 is shown as 7.
        mIvRcVolume.setImageLevel(Math.max(soundSize, 0));
    }

    /**
     * 更新剩餘錄音時間（秒）
     */
    public void updateTime(int time) {
        mTvRcTime.setText(mTvRcTime.getContext().getString(R.string.voice_record_time_left, time));
    }
}
