/*
 * Stores one boolean in the private "policy_prefs" file. It reads false until
 * setPolicyAccepted(true) has been written, so a fresh install always counts the policy as not
 * accepted.
 */
package app.download.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user has accepted the policy dialog.
 */
public class PolicyPrefs {
    private static final String PREFS_NAME = "policy_prefs";
    private static final String KEY_ACCEPTED = "policy_accepted";

    private final SharedPreferences prefs;

    private PolicyPrefs(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A view of the stored flag; SharedPreferences keeps one copy per process, so no cache is needed. */
    public static PolicyPrefs getInstance(Context context) {
        return new PolicyPrefs(context);
    }

    public boolean isPolicyAccepted() {
        return prefs.getBoolean(KEY_ACCEPTED, false);
    }

    public void setPolicyAccepted(boolean accepted) {
        // apply updates the in-memory value at once and writes the file in the background.
        prefs.edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }
}
