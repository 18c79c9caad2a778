/*
 * Declares the binding type for the user profile video layout: five view references, among them a
 * FrameLayout named childContainer, plus a bindable UserProfile whose setter a concrete subclass
 * implements. Instances come from the static inflate overloads, which inflate
 * fragment_user_profile_video through DataBindingUtil, or from bind on a view already inflated
 * from that layout. Overloads without a DataBindingComponent pass the library's default component.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.UserProfile;

public abstract class FragmentUserProfileVideoBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final FrameLayout childContainer;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    @NonNull
    public final ImageView profilePictureImageView;
    @NonNull
    public final TextView websiteTextView;
    /**
     * Holds the profile that the subclass's setUserProfile stored; getUserProfile returns it
     * unchanged, possibly null.
     */
    @Bindable
    protected UserProfile mUserProfile;

    /**
     * The subclass locates the views in the inflated tree and passes them in; this class only
     * keeps the references.
     */
    protected FragmentUserProfileVideoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        AppBarLayout appBarLayout, FrameLayout childContainer,
        CollapsingToolbarLayout collapsingToolbarLayout, ImageView profilePictureImageView,
        TextView websiteTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.childContainer = childContainer;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.profilePictureImageView = profilePictureImageView;
        this.websiteTextView = websiteTextView;
    }

    /**
     * Abstract so each concrete binding can flag and rebind the views that depend on the profile;
     * null is accepted.
     */
    public abstract void setUserProfile(@Nullable UserProfile UserProfile);

    @Nullable
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @NonNull
    public static FragmentUserProfileVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserProfileVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // root, when given, supplies layout params; with attachToRoot true the inflated view is
        // also added to it.
        return DataBindingUtil.<FragmentUserProfileVideoBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_user_profile_video, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentUserProfileVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserProfileVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent and no attach, the caller must add the returned root view to a container.
        return DataBindingUtil.<FragmentUserProfileVideoBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_user_profile_video, null, false, bindingComponent);
    }
    public static FragmentUserProfileVideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserProfileVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Looks up the binding for an existing view of this layout rather than inflating a new
        // one; the cast relies on the view coming from fragment_user_profile_video.
        return (FragmentUserProfileVideoBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_user_profile_video);
    }

}
