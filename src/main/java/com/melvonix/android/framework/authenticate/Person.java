package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * A profile held by an AuthUser, kept by the ProfileProvider as JSON.
 */
public interface Person {

    void updateWithJson(@NonNull JSONObject jsonObject);

    @NonNull
    JSONObject toJson();
}
