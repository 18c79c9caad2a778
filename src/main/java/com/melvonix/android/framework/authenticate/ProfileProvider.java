package com.melvonix.android.framework.authenticate;

import android.support.annotation.Nullable;

/**
 * Keeps the profile of the current user between launches.
 */
public interface ProfileProvider {

    @Nullable
    Person getCachedProfile();

    void onUpdateProfile(Person updateProfile);

    void clearProfile();
}
