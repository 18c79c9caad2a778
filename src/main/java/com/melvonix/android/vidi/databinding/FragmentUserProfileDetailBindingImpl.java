/*
 * Keeps the profile detail layout in step with a UserProfile: the full name, bio and website fill
 * three text views, and the bio and website views are set to GONE when their value is null or
 * empty. setUserProfile stores the profile, sets dirty bit 0x1 and requests a rebind;
 * executeBindings takes and clears the flags under the lock, reads the three strings once and
 * records in local bits 0x4 to 0x200 which null and empty branches were taken. No observable field
 * is watched, so edits inside an existing UserProfile reach the views only after setUserProfile or
 * invalidateAll runs again.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;

public class FragmentUserProfileDetailBindingImpl extends FragmentUserProfileDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no includes; the 14 id entries below give each named view a fixed slot from 4
        // to 17, while slots 0 to 3 are the root and three views found by their binding tags.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 4);
        sViewsWithIds.put(R.id.collapsingToolbarLayout, 5);
        sViewsWithIds.put(co.vidi.android.R.id.uploadStatusViewGroup, 6);
        sViewsWithIds.put(co.vidi.android.R.id.statusPreviewImageView, 7);
        sViewsWithIds.put(co.vidi.android.R.id.statusTextView, 8);
        sViewsWithIds.put(co.vidi.android.R.id.statusRetryButton, 9);
        sViewsWithIds.put(co.vidi.android.R.id.statusCancelButton, 10);
        sViewsWithIds.put(co.vidi.android.R.id.uploadStatusProgressBar, 11);
        sViewsWithIds.put(co.vidi.android.R.id.profilePictureImageView, 12);
        sViewsWithIds.put(co.vidi.android.R.id.pointsTextView, 13);
        sViewsWithIds.put(co.vidi.android.R.id.referralTextView, 14);
        sViewsWithIds.put(co.vidi.android.R.id.toolbar, 15);
        sViewsWithIds.put(co.vidi.android.R.id.viewPager, 16);
        sViewsWithIds.put(co.vidi.android.R.id.tabLayout, 17);
    }
    // views
    @NonNull
    private final android.support.design.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public FragmentUserProfileDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots cover indexes 0 to 17, the highest slot in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentUserProfileDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: nothing observable is watched, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.support.design.widget.AppBarLayout) bindings[4]
            , (android.support.design.widget.CollapsingToolbarLayout) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.support.design.widget.TabLayout) bindings[17]
            , (android.support.v7.widget.Toolbar) bindings[15]
            , (android.widget.ProgressBar) bindings[11]
            , (android.support.constraint.ConstraintLayout) bindings[6]
            , (android.support.v4.view.ViewPager) bindings[16]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // websiteTextView is slot 3, a tagged view bound for text and visibility, so its tag is
        // cleared like those of the other bound views.
        this.websiteTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone is enough, because executeBindings tests the mask 0x3, so a full
                // invalidation and a new profile (0x1) both refresh every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the id of the "userProfile" variable
        if (BR.userProfile == variableId) {
            setUserProfile((com.melvonix.android.vidi.data.model.UserProfile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserProfile(@Nullable com.melvonix.android.vidi.data.model.UserProfile UserProfile) {
        this.mUserProfile = UserProfile;
        synchronized(this) {
            // Bit 0x1 makes the next pass recompute all three texts and both visibilities.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that the bindable userProfile property changed, then
        // schedules the rebind.
        notifyPropertyChanged(BR.userProfile);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once, so the whole pass works on a single profile even if setUserProfile
        // runs meanwhile.
        com.melvonix.android.vidi.data.model.UserProfile userProfile = mUserProfile;
        java.lang.String userProfileWebsite = null;
        java.lang.String userProfileFullName = null;
        java.lang.String userProfileBio = null;
        boolean userProfileWebsiteNull = false;
        boolean userProfileBioNull = false;
        boolean userProfileWebsiteEmpty = false;
        boolean userProfileBioEmpty = false;
        boolean userProfileWebsiteNullOrEmpty = false;
        boolean userProfileBioNullOrEmpty = false;
        int userProfileWebsiteVisibility = 0;
        int userProfileBioVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null profile leaves all three strings null, so below the name view gets null
                // text and both the bio and website views get GONE.
                if (userProfile != null) {
                    // read userProfile.website
                    userProfileWebsite = userProfile.getWebsite();
                    // read userProfile.fullName
                    userProfileFullName = userProfile.getFullName();
                    // read userProfile.bio
                    userProfileBio = userProfile.getBio();
                }

                userProfileWebsiteNull = userProfileWebsite == null;
                userProfileBioNull = userProfileBio == null;
            // Records the website branch: 0x200 when it is null, 0x100 otherwise; only the 0x100
            // path calls isEmpty below.
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileWebsiteNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            // Records the bio branch the same way: 0x8 when null, 0x4 otherwise; only the 0x4 path
            // calls isEmpty.
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileBioNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The null check keeps isEmpty from running on a null bio; an empty flag that is never
            // set stays false.
            if (userProfileBio != null) {
                // read userProfile.bio.isEmpty()
                userProfileBioEmpty = userProfileBio.isEmpty();
            }
        }
        if ((dirtyFlags & 0x100L) != 0) {

            if (userProfileWebsite != null) {
                // read userProfile.website.isEmpty()
                userProfileWebsiteEmpty = userProfileWebsite.isEmpty();
            }
        }
        // Example: a bio of "" gives null false and empty true, so NullOrEmpty is true, bit 0x20
        // is set and the bio view gets GONE; a bio of "Hi" gives false, bit 0x10 and VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            // a missing or empty value hides its view
            userProfileBioNullOrEmpty = userProfileBioNull ? true : userProfileBioEmpty;
            userProfileWebsiteNullOrEmpty = userProfileWebsiteNull ? true : userProfileWebsiteEmpty;
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileBioNullOrEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(userProfileWebsiteNullOrEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // GONE rather than INVISIBLE, so a hidden bio or website takes no space in the layout.
            userProfileBioVisibility = userProfileBioNullOrEmpty
                    ? android.view.View.GONE
                    : android.view.View.VISIBLE;
            userProfileWebsiteVisibility = userProfileWebsiteNullOrEmpty
                    ? android.view.View.GONE
                    : android.view.View.VISIBLE;
        }
        // Views are written only when bit 0x1 or 0x2 is set; the name view's visibility is never
        // changed, so an empty or null name leaves it visible and blank.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, userProfileFullName);
            TextViewBindingAdapter.setText(this.mboundView2, userProfileBio);
            this.mboundView2.setVisibility(userProfileBioVisibility);
            TextViewBindingAdapter.setText(this.websiteTextView, userProfileWebsite);
            this.websiteTextView.setVisibility(userProfileWebsiteVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): userProfile
        flag 1 (0x2L): null
        flag 2 (0x4L): userProfile.bio == null is false
        flag 3 (0x8L): userProfile.bio == null is true
        flag 4 (0x10L): bio shown (View.VISIBLE)
        flag 5 (0x20L): bio hidden (View.GONE)
        flag 6 (0x40L): website shown (View.VISIBLE)
        flag 7 (0x80L): website hidden (View.GONE)
        flag 8 (0x100L): userProfile.website == null is false
        flag 9 (0x200L): userProfile.website == null is true
    flag mapping end*/
}
