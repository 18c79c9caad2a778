/*
 * Base type for the video detail layout binding. It holds final references to eleven views and the
 * bindable video, and offers static inflate and bind factories. The factories resolve
 * fragment_video_detail through DataBindingUtil and return the concrete binding. Subclasses supply
 * setVideo, which is the only way mVideo changes.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvonix.android.vidi.data.model.Video;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public abstract class FragmentVideoDetailBinding extends ViewDataBinding {

    // views
    @NonNull
    public final RelativeLayout carouselViewGroup;
    @NonNull
    public final ViewPager carouselViewPager;
    @NonNull
    public final TextView createdAtTextView;
    @NonNull
    public final TextView idTextView;
    @NonNull
    public final InkPageIndicator pageIndicator;
    @NonNull
    public final Button showVideoCategoriesButton;
    @NonNull
    public final ImageView thumbnailImageView;
    @NonNull
    public final TextView updatedAtTextView;
    @NonNull
    public final ImageButton videoPlayButton;
    @NonNull
    public final VideoView videoVideoView;
    @NonNull
    public final RelativeLayout videoViewGroup;
    // variables
    @Bindable
    protected Video mVideo;

    /**
     * The view arguments arrive already resolved from the inflated tree; _localFieldCount tells
     * the base class how many observable fields to track.
     */
    protected FragmentVideoDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout carouselViewGroup
        , ViewPager carouselViewPager
        , TextView createdAtTextView
        , TextView idTextView
        , InkPageIndicator pageIndicator
        , Button showVideoCategoriesButton
        , ImageView thumbnailImageView
        , TextView updatedAtTextView
        , ImageButton videoPlayButton
        , VideoView videoVideoView
        , RelativeLayout videoViewGroup
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.carouselViewGroup = carouselViewGroup;
        this.carouselViewPager = carouselViewPager;
        this.createdAtTextView = createdAtTextView;
        this.idTextView = idTextView;
        this.pageIndicator = pageIndicator;
        this.showVideoCategoriesButton = showVideoCategoriesButton;
        this.thumbnailImageView = thumbnailImageView;
        this.updatedAtTextView = updatedAtTextView;
        this.videoPlayButton = videoPlayButton;
        this.videoVideoView = videoVideoView;
        this.videoViewGroup = videoViewGroup;
    }
    /**
     * Implementations are expected to store the video, mark it dirty and request a rebind; null is
     * allowed.
     */
    public abstract void setVideo(@Nullable Video Video);
    @Nullable
    public Video getVideo() {
        return mVideo;
    }

    @NonNull
    public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component when the caller does not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is true the inflated layout is added to root; root also supplies
        // layout parameters for the layout's top element.
        return DataBindingUtil.<FragmentVideoDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_video_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the layout is not attached anywhere and its top element gets
        // no parent layout parameters.
        return DataBindingUtil.<FragmentVideoDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_video_detail, null, false, bindingComponent);
    }
    public static FragmentVideoDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentVideoDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Wraps a view tree already inflated from fragment_video_detail instead of inflating a new
        // one.
        return (FragmentVideoDetailBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_video_detail);
    }
}
