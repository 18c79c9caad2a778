/*
 * Concrete binding for the video detail layout. The constructor finds twelve views and keeps the
 * scroll view root, then sets an initial binding pass. setVideo or invalidateAll flags the binding
 * dirty. executeBindings then writes the video's id, creation time and update time as text into
 * three text views. The carousel, player, thumbnail and button views get no values here and are
 * only exposed as fields.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;

public class FragmentVideoDetailBindingImpl extends FragmentVideoDetailBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 4 to 11 hold views that have ids but no binding expressions; slots 1 to 3 are the
        // three text views whose text is bound.
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.carouselViewGroup, 4);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.carouselViewPager, 5);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.pageIndicator, 6);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.videoViewGroup, 7);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.videoVideoView, 8);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.videoPlayButton, 9);
        sViewsWithIds.put(co.vidi.android.R.id.thumbnailImageView, 10);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.showVideoCategoriesButton, 11);
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.support.v4.widget.NestedScrollView mboundView0;

    public FragmentVideoDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the view array size, slots 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentVideoDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base constructor's parameter order; note createdAt is slot 2 and id is
        // slot 1.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[4]
            , (android.support.v4.view.ViewPager) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.pixelcan.inkpageindicator.InkPageIndicator) bindings[6]
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.VideoView) bindings[8]
            , (android.widget.RelativeLayout) bindings[7]
            );
        this.createdAtTextView.setTag(null);
        this.idTextView.setTag(null);
        this.mboundView0 = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.updatedAtTextView.setTag(null);
        setRootTag(root);
        // Guarantees a first pass, so with no video the id view shows "0" and both date views get
        // null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.video == variableId) {
            setVideo((com.melvonix.android.vidi.data.model.Video) variable);
        }
        else {
            // Returns false for any variable id this layout does not declare.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideo(@Nullable com.melvonix.android.vidi.data.model.Video Video) {
        // The field is stored before the flag is raised, so the scheduled pass reads the new
        // video.
        this.mVideo = Video;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.video);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never cause rebinds.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot-and-clear under the lock; a setVideo during the rest of the pass raises a
            // new bit for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String videoCreatedAtToString = null;
        com.melvonix.android.vidi.data.model.Video video = mVideo;
        java.util.Date videoCreatedAt = null;
        int videoIdSafeUnbox = 0;
        // Stays 0 when video is null, which is why a missing video still renders an id of "0".
        int videoId = 0;
        java.lang.String videoUpdatedAtToString = null;
        java.util.Date videoUpdatedAt = null;
        java.lang.String videoIdToString = null;

        if ((dirtyFlags & 0x3L) != 0) {

                if (video != null) {
                    // read video.createdAt
                    videoCreatedAt = video.getCreatedAt();
                    // read video.id
                    videoId = video.getId();
                    // read video.updatedAt
                    videoUpdatedAt = video.getUpdatedAt();
                }

                // read ViewDataBinding.safeUnbox(video.id)
                videoIdSafeUnbox = ViewDataBinding.safeUnbox(java.lang.Integer.valueOf(videoId));
                if (videoCreatedAt != null) {
                    // read videoCreatedAt.toString()
                    videoCreatedAtToString = videoCreatedAt.toString();
                }
                if (videoUpdatedAt != null) {
                    // read videoUpdatedAt.toString()
                    videoUpdatedAtToString = videoUpdatedAt.toString();
                }

                // Example: id 42 becomes "42"; a null video yields "0".
                videoIdToString = java.lang.Integer.toString(videoIdSafeUnbox);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // All three texts are written in one pass whenever bit 0x1 or 0x2 was set.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.createdAtTextView, videoCreatedAtToString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.idTextView, videoIdToString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.updatedAtTextView, videoUpdatedAtToString);
        }
    }

}
