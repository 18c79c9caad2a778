/*
 * Declares the binding type for the user profile detail layout: fifteen view references fixed at
 * construction and a bindable UserProfile. A concrete subclass supplies setUserProfile and finds
 * the views; callers get an instance from the static inflate or bind factories, which resolve it
 * from the fragment_user_profile_detail layout through DataBindingUtil. Overloads without a
 * DataBindingComponent pass the library's default component.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.UserProfile;

public abstract class FragmentUserProfileDetailBinding extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    @NonNull
    public final TextView pointsTextView;
    @NonNull
    public final ImageView profilePictureImageView;
    @NonNull
    public final TextView referralTextView;
    @NonNull
    public final ImageButton statusCancelButton;
    @NonNull
    public final ImageView statusPreviewImageView;
    @NonNull
    public final ImageButton statusRetryButton;
    @NonNull
    public final TextView statusTextView;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ProgressBar uploadStatusProgressBar;
    @NonNull
    public final ConstraintLayout uploadStatusViewGroup;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final TextView websiteTextView;
    /**
     * Holds the profile last stored by the subclass's setUserProfile; getUserProfile returns it
     * unchanged, so it may be null.
     */
    @Bindable
    protected UserProfile mUserProfile;

    /**
     * _localFieldCount is the number of observable fields the subclass watches; each view arrives
     * already found in the inflated tree and is stored as given.
     */
    protected FragmentUserProfileDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout,
        TextView pointsTextView, ImageView profilePictureImageView, TextView referralTextView,
        ImageButton statusCancelButton, ImageView statusPreviewImageView,
        ImageButton statusRetryButton, TextView statusTextView, TabLayout tabLayout,
        Toolbar toolbar, ProgressBar uploadStatusProgressBar, ConstraintLayout uploadStatusViewGroup,
        ViewPager viewPager, TextView websiteTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.pointsTextView = pointsTextView;
        this.profilePictureImageView = profilePictureImageView;
        this.referralTextView = referralTextView;
        this.statusCancelButton = statusCancelButton;
        this.statusPreviewImageView = statusPreviewImageView;
        this.statusRetryButton = statusRetryButton;
        this.statusTextView = statusTextView;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.uploadStatusProgressBar = uploadStatusProgressBar;
        this.uploadStatusViewGroup = uploadStatusViewGroup;
        this.viewPager = viewPager;
        this.websiteTextView = websiteTextView;
    }

    /**
     * Abstract so the concrete binding can mark its own dirty bits and schedule a rebind when the
     * profile changes; null is accepted.
     */
    public abstract void setUserProfile(@Nullable UserProfile UserProfile);

    @Nullable
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @NonNull
    public static FragmentUserProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component, which stays null unless the app has set one on
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // root, when given, supplies layout params; with attachToRoot true the inflated view is
        // also added to it.
        return DataBindingUtil.<FragmentUserProfileDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_user_profile_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentUserProfileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentUserProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, so the caller must add the returned root view to
        // a container.
        return DataBindingUtil.<FragmentUserProfileDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_user_profile_detail, null, false, bindingComponent);
    }
    public static FragmentUserProfileDetailBinding bind(@NonNull View view) {
        // Binds a view that is already inflated instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentUserProfileDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on the view having been inflated from fragment_user_profile_detail.
        return (FragmentUserProfileDetailBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_user_profile_detail);
    }

}
