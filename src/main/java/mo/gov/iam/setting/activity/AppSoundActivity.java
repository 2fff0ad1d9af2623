/*
 * Shows a single switch that mirrors the stored sound preference. bindViews sets the switch from
 * PrefKeys.soundSetting, and the listener added in initListeners writes each toggle straight back
 * to it. initListeners needs soundSwitch to be bound already, because it calls the field that
 * bindViews assigns.
 */
package mo.gov.iam.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.prefs.PrefKeys;
import mo.gov.iam.activity.base.CustomActivity;
import mo.gov.iam.friend.R;

/**
 * One switch for the app's sounds, stored in PrefKeys.soundSetting (read by SoundSettings).
 */
public class AppSoundActivity extends CustomActivity {

    public SwitchCompat soundSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppSoundActivity.class));
    }

    @Override
    public void initLayout() {
        setBodyLayout(R.layout.activity_setting_sound, getString(R.string.setting_sound));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        soundSwitch = findViewById(R.id.sw_sound);
        soundSwitch.setChecked(PrefKeys.soundSetting.getValue());
    }

    @Override
    public void initListeners() {
        super.initListeners();
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves on every change, with no separate save step, so leaving the screen keeps
                // whatever the switch last showed.
                PrefKeys.soundSetting.setValue(isChecked);
            }
        });
    }
}
