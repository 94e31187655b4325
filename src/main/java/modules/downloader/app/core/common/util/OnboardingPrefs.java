/*
 * Wraps a private SharedPreferences file holding one boolean that records whether onboarding has
 * been shown. Each instance reads and writes that key directly.
 */
package modules.downloader.app.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one stored flag telling whether the first-run onboarding was shown: written when it
 * finishes, read by the splash to choose the next screen.
 */
public class OnboardingPrefs {

    private static final String PREFS_NAME = "onboarding";
    private static final String KEY_SHOWN = "onboarding_shown";

    private final SharedPreferences prefs;

    public OnboardingPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isOnboardingShown() {
        // Falls back to false when the key was never written, for example on a fresh install.
        return prefs.getBoolean(KEY_SHOWN, false);
    }

    public void setOnboardingShown(boolean shown) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right afterwards already returns the new value.
        prefs.edit().putBoolean(KEY_SHOWN, shown).apply();
    }
}
