/*
 * Reads the last signed-in account from a private preferences store, with one process-wide
 * instance created lazily under a lock. getLastSignedInAccount first looks up the default account
 * id. It then reads the account entry stored under a key built from that id, and each read goes
 * through readString under the per-instance lock.
 */
package app.signin;

import androidx.core.util.Preconditions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    private static SignInCache instance;
    private final Lock cacheLock;
    private final SharedPreferences preferences;

    SignInCache(Context context) {
        cacheLock = new ReentrantLock();
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();

        try {
            if (instance == null) {
                // Built from the application context so the shared instance does not keep the
                // caller's context; later calls reuse it whatever context they pass.
                instance = new SignInCache(context.getApplicationContext());
            }

            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static final String buildKey(String key, String accountId) {
        // For example, key googleSignInAccount and id 42 give googleSignInAccount:42.
        return key + ":" + accountId;
    }

    /**
     * Returns null if no default id is stored, its entry is missing, or the entry is not valid JSON.
     */
    public GoogleSignInAccount getLastSignedInAccount() {
        String lastSignedInId = this.readString("defaultGoogleSignInAccount");
        // An absent or empty id ends the lookup before the second read.
        if (TextUtils.isEmpty(lastSignedInId)) {
            return null;
        } else {
            String accountJson = this.readString(buildKey("googleSignInAccount", lastSignedInId));
            if (accountJson != null) {
                try {
                    return GoogleSignInAccount.n(accountJson);
                } catch (JSONException e) {
                }
            }
            return null;
        }
    }

    protected final String readString(String key) {
        cacheLock.lock();

        try {
            return preferences.getString(key, null);
        } finally {
            cacheLock.unlock();
        }
    }
}
