/*
 * Image view whose drawable is a frame animation that it starts and stops on request; detaching it
 * from the window stops the animation and rewinds it to the first frame.
 */
package mo.gov.iam.component.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VoiceImageView extends AppCompatImageView {

    public VoiceImageView(Context context) {
        super(context);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startVoiceAnimation() {
        // The drawable must be an AnimationDrawable or null; any other drawable type makes this
        // cast throw.
        AnimationDrawable voiceAnimation = (AnimationDrawable) getDrawable();
        if (voiceAnimation != null) {
            voiceAnimation.start();
        }
    }

    public void stopVoiceAnimation() {
        AnimationDrawable voiceAnimation = (AnimationDrawable) getDrawable();

        if (voiceAnimation != null) {
            //stop the animation
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0); // after stop, set animation in the first position show picture
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopped before the view leaves the window so the animation does not keep running on a
        // view that is no longer shown.
        stopVoiceAnimation();
        super.onDetachedFromWindow();
    }
}
