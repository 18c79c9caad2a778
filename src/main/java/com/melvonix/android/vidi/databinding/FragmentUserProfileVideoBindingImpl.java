/*
 * Binds one user profile to a screen whose root is a coordinator layout. The constructor maps the
 * inflated view tree into an indexed array. It passes the app bar, toolbar, image, container and
 * website views to the base class and keeps the root and two text views itself. setUserProfile and
 * invalidateAll mark bits in mDirtyFlags and request a rebind. executeBindings then takes and
 * clears those bits under the object lock, reads the full name, bio and website once, and writes
 * their text and visibility to the three text views.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;

public class FragmentUserProfileVideoBindingImpl extends FragmentUserProfileVideoBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.appBarLayout, 4);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.collapsingToolbarLayout, 5);
        sViewsWithIds.put(co.vidi.android.R.id.profilePictureImageView, 6);
        sViewsWithIds.put(co.vidi.android.R.id.childContainer, 7);
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.support.design.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public FragmentUserProfileVideoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the view array, slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentUserProfileVideoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the base constructor's parameter order, so slot 4 is the app bar,
        // slot 7 the child container and slot 3 the website view.
        super(bindingComponent, root, 0
            , (android.support.design.widget.AppBarLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[7]
            , (android.support.design.widget.CollapsingToolbarLayout) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Clears the tag that was used to locate this view, now that the reference is held.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.websiteTextView.setTag(null);
        setRootTag(root);
        // Forces a first binding even if no profile is ever set; with a null profile all three
        // texts become null and the bio and website views are GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because 0x2 alone already passes
                // every 0x3 test below.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setUserProfile or invalidateAll call until the next executeBindings
            // clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.userProfile == variableId) {
            setUserProfile((com.melvonix.android.vidi.data.model.UserProfile) variable);
        }
        else {
            // Any other variable id is rejected with false, so callers can tell this layout does
            // not declare it; a wrong object type for userProfile fails the cast instead.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserProfile(@Nullable com.melvonix.android.vidi.data.model.UserProfile UserProfile) {
        // The field is written before the dirty bit is set, so the rebind that follows always sees
        // the new profile.
        this.mUserProfile = UserProfile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.userProfile);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the local field count passed to the base is 0), so no
        // field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags together means a profile set during the rest of this
            // pass raises a fresh bit and schedules another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userProfileFullName = null;
        com.melvonix.android.vidi.data.model.UserProfile userProfile = mUserProfile;
        java.lang.String userProfileWebsite = null;
        java.lang.String userProfileBio = null;
        boolean userProfileWebsiteIsNull = false;
        boolean userProfileBioIsNull = false;
        boolean userProfileWebsiteIsEmpty = false;
        boolean userProfileBioIsEmpty = false;
        // Defaults to true so that a null website keeps the view hidden; the website's isEmpty is
        // only read once it is known to be non-null.
        boolean userProfileWebsiteIsNullOrEmpty = true;
        boolean userProfileBioIsNullOrEmpty = false;
        int mboundView2Visibility = 0;
        int websiteTextViewVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (userProfile != null) {
                    // read userProfile.website
                    userProfileWebsite = userProfile.getWebsite();
                    // read userProfile.fullName
                    userProfileFullName = userProfile.getFullName();
                    // read userProfile.bio
                    userProfileBio = userProfile.getBio();
                }

                userProfileWebsiteIsNull = (userProfileWebsite) == (null);
                userProfileBioIsNull = (userProfileBio) == (null);
            // The 0x100 and 0x200 bits, and 0x4 and 0x8 for the bio, record the null check only in
            // the local copy, so isEmpty is called just on non-null strings.
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileWebsiteIsNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileBioIsNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        // Example: bio "" is non-null, so 0x4 is set, isEmpty returns true, the null-or-empty flag
        // becomes true and the bio view is set to GONE.
        if ((dirtyFlags & 0x4L) != 0) {

                if (userProfileBio != null) {
                    // read userProfile.bio.isEmpty()
                    userProfileBioIsEmpty = userProfileBio.isEmpty();
                }
        }
        if ((dirtyFlags & 0x100L) != 0) {

                if (userProfileWebsite != null) {
                    // read userProfile.website.isEmpty()
                    userProfileWebsiteIsEmpty = userProfileWebsite.isEmpty();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // Bio takes the isEmpty result and is then forced to true when null; website keeps
                // its true default unless non-null.
                userProfileBioIsNullOrEmpty = userProfileBioIsEmpty;
                if (userProfileBioIsNull) {
                    userProfileBioIsNullOrEmpty = true;
                }
                if (!userProfileWebsiteIsNull) {
                    userProfileWebsiteIsNullOrEmpty = userProfileWebsiteIsEmpty;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileBioIsNullOrEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileWebsiteIsNullOrEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // hide the bio and website views when their text is null or empty
                mboundView2Visibility = ((userProfileBioIsNullOrEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                websiteTextViewVisibility = ((userProfileWebsiteIsNullOrEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Text and visibility are written together under one test, so each profile change updates
        // all three views in one pass.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, userProfileFullName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, userProfileBio);
            this.mboundView2.setVisibility(mboundView2Visibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.websiteTextView, userProfileWebsite);
            this.websiteTextView.setVisibility(websiteTextViewVisibility);
        }
    }

}
