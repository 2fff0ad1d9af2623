package app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.web.voice.VoiceRecorder;
import mo.gov.iam.component.audio.VoiceImageView;
import mo.gov.iam.friend.R;

/**
 * Bar shown under the toolbar while a voice plays; dismissing it stops the playback (the
 * dismiss listener set by the player does that).
 */
public class PlayPopWindow extends PopupWindow {

    public VoiceImageView voiceView;

    public PlayPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_play_voice, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout's iv_play_status must be a VoiceImageView, or this assignment throws.
        voiceView = getContentView().findViewById(R.id.iv_play_status);
        // Color 0 is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
        // A tap on the bar closes it only when the page allowed touchable.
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
     * Only this one-argument form starts the animation; the other show methods do not.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        voiceView.startVoiceAnimation();
    }
}
