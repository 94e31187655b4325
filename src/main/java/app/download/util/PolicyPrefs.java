package app.download.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user has accepted the policy dialog.
 */
public class PolicyPrefs {
    private static final String PREFS_NAME = "policy_prefs";
    private static final String KEY_ACCEPTED = "policy_accepted";

    private static PolicyPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PolicyPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PolicyPrefs getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new PolicyPrefs(appContext);
        }
        return instance;
    }

    public boolean isPolicyAccepted() {
        return prefs.getBoolean(KEY_ACCEPTED, false);
    }

    public void setPolicyAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }
}
