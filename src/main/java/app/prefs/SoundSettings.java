package app.prefs;

/**
 * Reads the sound switch of the settings screen.
 */
public final class SoundSettings {

    public static boolean isEnabled() {
        // No value is kept here. Each call asks PrefKeys.soundSetting again.
        return PrefKeys.soundSetting.getValue();
    }
}
