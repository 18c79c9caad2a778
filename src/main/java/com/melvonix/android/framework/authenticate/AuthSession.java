package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthSession is the representation of a user (Person) on your service, holding a bearer token used for authentication.
 */
public final class AuthSession {

    private String mUniqueIdentifier;
    private String mToken;

    /**
     * Instantiates an AuthSession from the Base64 encoded JSON representation of a {@code Wrapped Data Object}
     * <pre>
     * Wrapped Data Object
     * -------------------
     * Name:                    Type:                           Description:
     * "unique_identifier"      String                          Represents a weak unique identifier
     * "token"                  String                          The bearer token which can be used for authentication challenges
     * </pre>
     * @param data The Base64 encoded byte representation of the Wrapped Data Object.
     */
    public AuthSession(@NonNull byte[] data) {
        // A missing key raises JSONException, which is only printed. The fields read before it are
        // kept; for example, a missing "token" leaves the token null.
        try {
            // Malformed Base64 is not caught here. The decoded bytes are read with the platform
            // default charset.
            JSONObject dataJSON = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
            mUniqueIdentifier = dataJSON.getString("unique_identifier");
            mToken = dataJSON.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates an AuthSession with a unique identifier and a token
     * @param uniqueIdentifier A weak unique identifier
     * @param token The bearer token which can be used for authentication challenges
     */
    public AuthSession(@NonNull String uniqueIdentifier, @Nullable String token) {
        mUniqueIdentifier = uniqueIdentifier;
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public boolean isAuthenticated() {
        // An empty token counts as unauthenticated, the same as a null one.
        return (mToken != null && !mToken.isEmpty());
    }

    /**
     * Gets Base64 encoded JSON data holding the unique identifier and token,
     * which can be used to reinstantiate the object at a later point.
     */
    public byte[] getBytes() {
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("unique_identifier", mUniqueIdentifier);
            // A null token removes the "token" key rather than storing null. Decoding that data
            // later leaves the token null again.
            dataJSON.put("token", mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT output may contain line breaks. The byte[] constructor decodes with the
        // same flag, so the round trip holds.
        return Base64.encode(dataJSON.toString().getBytes(), Base64.DEFAULT);
    }
}
