// Stand-in for Google Play services' GoogleSignInAccount (the sign-in service is not rebuilt):
// it only reads the account back from the JSON that the sign-in store keeps.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;
    private final String email;

    private GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    /**
     * Reads an account from its stored JSON; throws JSONException when the JSON is bad.
     */
    public static GoogleSignInAccount n(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new GoogleSignInAccount(object.optString("id", null), object.optString("email", null));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
