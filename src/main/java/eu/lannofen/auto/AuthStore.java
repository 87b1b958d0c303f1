/*
 * Keeps the signed-in API address, token and display name, plus a family value, an "rt" flag and a
 * "seen" timestamp, in one encrypted SharedPreferences file. Each public method reopens that file
 * through openPreferences, reads or edits its keys, and catches any exception: readers then return
 * null, false or 0, and writers do nothing. Every write goes through apply, so it is committed
 * asynchronously. getAuth builds the immutable Auth value only when both the URL and the token are
 * stored and non-blank.
 */
package eu.lannofen.auto;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthStore {
    public static final AuthStore INSTANCE = new AuthStore();
    public static final class Auth {
        public Auth(String apiUrl, String token, String name) {
            this.apiUrl = apiUrl;
            this.token = token;
            this.name = name;
        }

        public final String getApiUrl() {
            return this.apiUrl;
        }

        public final String getToken() {
            return this.token;
        }

        public final String getName() {
            return this.name;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Auth)) {
                return false;
            }
            Auth auth = (Auth) other;
            return Intrinsics.areEqual(this.apiUrl, auth.apiUrl) && Intrinsics.areEqual(this.token, auth.token) && Intrinsics.areEqual(this.name, auth.name);
        }

        public int hashCode() {
            return (((this.apiUrl.hashCode() * 31) + this.token.hashCode()) * 31) + this.name.hashCode();
        }

        public String toString() {
            return "Auth(apiUrl=" + this.apiUrl + ", token=" + this.token + ", name=" + this.name + ")";
        }

        private final String apiUrl;
        private final String token;
        private final String name;
    }

    private AuthStore() {
    }

    /**
     * Opens the file again on every call. The master key uses AES-256-GCM, key names are encrypted
     * with deterministic AES-256-SIV so the same name always finds its entry, and values are
     * encrypted with AES-256-GCM.
     */
    private static SharedPreferences openPreferences(Context ctx) throws IOException, GeneralSecurityException {
        MasterKey masterKey = new MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        SharedPreferences securePreferences = EncryptedSharedPreferences.create(
            ctx,
            "softi_auto_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
        return securePreferences;
    }

    public static Auth getAuth(Context ctx) {
        try {
            SharedPreferences sp = openPreferences(ctx);
            String api = sp.getString("api", null);
            String token = sp.getString("token", null);
            // Blank counts as missing: a stored api of "  " makes the result null, just as a
            // missing token does.
            if (api != null && !StringsKt.isBlank(api) && token != null && !StringsKt.isBlank(token)) {
                String nameStr = sp.getString("name", "");
                // Falls back to the empty string so a returned Auth never holds a null name.
                String nameVal = nameStr != null ? nameStr : "";
                return new Auth(api, token, nameVal);
            }
            return null;
        } catch (Exception exception) {
            return null;
        }
    }

    public static void saveAuth(Context ctx, String apiUrl, String token, String name) {
        try {
            openPreferences(ctx)
                .edit()
                .putString("api", apiUrl)
                .putString("token", token)
                .putString("name", name)
                .apply();
        } catch (Exception exception) {
        }
    }

    /**
     * Clears every key in the file, so family, rt and seen are removed together with the
     * credentials.
     */
    public static void clear2(Context ctx) {
        try {
            openPreferences(ctx).edit().clear().apply();
        } catch (Exception exception) {
        }
    }

    public static String getFamily(Context ctx) {
        try {
            String value = openPreferences(ctx).getString("family", null);
            if (value == null) {
                return null;
            }
            // A blank value counts as unset, so an empty string written by saveFamily(null) reads
            // back as null.
            return StringsKt.isBlank(value) ? null : value;
        } catch (Exception exception) {
            return null;
        }
    }

    public static void saveFamily(Context ctx, String family) {
        try {
            // A null family is stored as the empty string, which getFamily returns as null.
            String value = family == null ? "" : family;
            openPreferences(ctx).edit().putString("family", value).apply();
        } catch (Exception exception) {
        }
    }

    public static boolean isRefreshEnabled(Context ctx) {
        try {
            // An absent key or any failure gives false.
            return openPreferences(ctx).getBoolean("rt", false);
        } catch (Exception exception) {
            return false;
        }
    }

    public static void saveRefreshEnabled(Context ctx, boolean enabled) {
        try {
            openPreferences(ctx).edit().putBoolean("rt", enabled).apply();
        } catch (Exception exception) {
        }
    }

    public static long getSeen(Context ctx) {
        try {
            return openPreferences(ctx).getLong("seen", 0L);
        } catch (Exception exception) {
            return 0L;
        }
    }

    public static void saveSeen(Context ctx, long timestamp) {
        try {
            SharedPreferences sp = openPreferences(ctx);
            // With 500 stored, saving 400 writes nothing and saving 600 writes 600; with nothing
            // stored the baseline is 0, so only positive timestamps are written.
            long current = sp.getLong("seen", 0L);
            // Only ever move the stored value forward
            if (timestamp > current) {
                sp.edit().putLong("seen", timestamp).apply();
            }
        } catch (Exception exception) {
        }
    }

}
