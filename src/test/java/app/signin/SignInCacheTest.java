/*
 * Checks that SignInCache looks up the last signed-in account in shared preferences. An id stored
 * under defaultGoogleSignInAccount selects the JSON entry googleSignInAccount:<id>, and the
 * account exposes that entry's email. The lookup yields null when the id is missing, when the
 * entry is missing or when the JSON does not parse.
 */
package app.signin;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {
    private final SignInCache cache = new SignInCache(RuntimeEnvironment.getApplication());
    /**
     * Writes go to the preferences file the cache is expected to read, opened in private mode 0;
     * commit() writes synchronously, so the very next lookup sees each value.
     */
    private final SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.google.android.gms.signin", 0).edit();

    @Test
    public void returnsDefaultAccount() {
        prefs.putString("defaultGoogleSignInAccount", "7").putString("googleSignInAccount:7", "{\"email\":\"a@b\"}").commit();
        assertEquals("a@b", cache.getLastSignedInAccount().getEmail());
    }

    @Test
    public void nullWithoutIdEntryOrGoodJson() {
        assertNull(cache.getLastSignedInAccount());
        prefs.putString("defaultGoogleSignInAccount", "7").commit();
        // The id alone is not enough: the keyed entry must exist too.
        assertNull(cache.getLastSignedInAccount());
        prefs.putString("googleSignInAccount:7", "{bad").commit();
        assertNull(cache.getLastSignedInAccount());
    }
}
