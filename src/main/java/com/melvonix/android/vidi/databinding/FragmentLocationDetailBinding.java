/*
 * Declares the view references and the bindable Location for a location detail layout, plus static
 * factories that inflate or attach fragment_location_detail through DataBindingUtil. A concrete
 * subclass hands the mapped views to the protected constructor and implements setLocation. Callers
 * obtain instances through inflate or bind rather than by constructing them. Every overload
 * without a DataBindingComponent falls through to the default component, so each path ends in a
 * single DataBindingUtil call.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class FragmentLocationDetailBinding extends android.databinding.ViewDataBinding {

    /**
     * Views of the layout, assigned once in the constructor from the subclass's mapped array. In
     * the subclass the nine TextViews receive Location text, while the carousel, page indicator
     * and both buttons get no values from the binding.
     */
    @NonNull
    public final android.widget.RelativeLayout carouselViewGroup;
    @NonNull
    public final android.support.v4.view.ViewPager carouselViewPager;
    @NonNull
    public final android.widget.TextView cityTextView;
    @NonNull
    public final android.widget.TextView countryTextView;
    @NonNull
    public final android.widget.TextView createdAtTextView;
    @NonNull
    public final android.widget.TextView idTextView;
    @NonNull
    public final android.widget.TextView latitudeTextView;
    @NonNull
    public final android.widget.TextView longitudeTextView;
    @NonNull
    public final android.widget.TextView nameTextView;
    @NonNull
    public final com.pixelcan.inkpageindicator.InkPageIndicator pageIndicator;
    @NonNull
    public final android.widget.Button showLocationOffersButton;
    @NonNull
    public final android.widget.Button showVideosButton;
    @NonNull
    public final android.widget.TextView stateTextView;
    @NonNull
    public final android.widget.TextView updatedAtTextView;
    /**
     * Last Location handed to setLocation. It is read by the subclass's executeBindings and by
     * getLocation, and stays null until one is set.
     */
    @Bindable
    protected com.melvonix.android.vidi.data.model.Location mLocation;

    /**
     * localFieldCount goes to ViewDataBinding, which sizes its observed-field tracking with it.
     * The other arguments are stored as given, so their order must match the field they are meant
     * for.
     */
    protected FragmentLocationDetailBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int localFieldCount
        , android.widget.RelativeLayout carouselViewGroup
        , android.support.v4.view.ViewPager carouselViewPager
        , android.widget.TextView cityTextView
        , android.widget.TextView countryTextView
        , android.widget.TextView createdAtTextView
        , android.widget.TextView idTextView
        , android.widget.TextView latitudeTextView
        , android.widget.TextView longitudeTextView
        , android.widget.TextView nameTextView
        , com.pixelcan.inkpageindicator.InkPageIndicator pageIndicator
        , android.widget.Button showLocationOffersButton
        , android.widget.Button showVideosButton
        , android.widget.TextView stateTextView
        , android.widget.TextView updatedAtTextView
    ) {
        super(_bindingComponent, _root, localFieldCount);
        this.carouselViewGroup = carouselViewGroup;
        this.carouselViewPager = carouselViewPager;
        this.cityTextView = cityTextView;
        this.countryTextView = countryTextView;
        this.createdAtTextView = createdAtTextView;
        this.idTextView = idTextView;
        this.latitudeTextView = latitudeTextView;
        this.longitudeTextView = longitudeTextView;
        this.nameTextView = nameTextView;
        this.pageIndicator = pageIndicator;
        this.showLocationOffersButton = showLocationOffersButton;
        this.showVideosButton = showVideosButton;
        this.stateTextView = stateTextView;
        this.updatedAtTextView = updatedAtTextView;
    }
    /**
     * The shown implementation stores the value, marks it dirty and schedules a rebind so the
     * views pick it up.
     */
    public abstract void setLocation(@Nullable com.melvonix.android.vidi.data.model.Location Location);
    @Nullable
    public com.melvonix.android.vidi.data.model.Location getLocation() {
        return mLocation;
    }

    @NonNull
    public static FragmentLocationDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLocationDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters. With true, the inflated
        // tree is also added to root.
        return android.databinding.DataBindingUtil.<FragmentLocationDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_location_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLocationDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLocationDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout attributes that need a container are not applied
        // until the view is added somewhere.
        return android.databinding.DataBindingUtil.<FragmentLocationDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_location_detail, null, false, bindingComponent);
    }
    public static FragmentLocationDetailBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentLocationDetailBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Returns the binding for a view that is already inflated. The cast assumes the view
        // really came from fragment_location_detail.
        return (FragmentLocationDetailBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_location_detail);
    }
}
