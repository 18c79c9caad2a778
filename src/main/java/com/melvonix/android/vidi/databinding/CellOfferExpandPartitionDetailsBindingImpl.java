/*
 * Fills the offer partition cell's three text views from its string variables and rewrites only
 * those whose variable changed. Each setter stores its value, raises a dirty bit and asks for a
 * rebind. executeBindings later takes and clears the bits, then rewrites each text view whose own
 * bit or the invalidate-all bit is set. The constructor maps the views, tags the root and
 * invalidates everything, so the first pass writes all three texts.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;

/**
 * Writes the title (slot 1), the inclusions (slot 2) and the exclusions (slot 3); the toggle
 * (slot 4) and the expandable group (slot 5) are found by id.
 */
public class CellOfferExpandPartitionDetailsBindingImpl extends CellOfferExpandPartitionDetailsBinding  {

    /**
     * There are no included layouts, so no slot belongs to a nested binding.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views carrying these ids land in slots 4 and 5. The root holds slot 0, and the tagged
        // text views take slots 1 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.toggleImageView, 4);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.expandedViewGroup, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public CellOfferExpandPartitionDetailsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, three tagged text views and the two views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CellOfferExpandPartitionDetailsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are passed, so no observable object is watched; that is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // mapBindings has already read the binding tags, so clearing them leaves each view's tag
        // empty for other use.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Marks the root with this binding so that a later bind on the same view finds it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is part of every mask in executeBindings (0xa, 0xc, 0x9), so one
                // invalidation rewrites all three texts.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed, including the 0x8 left from construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An id this layout does not declare makes the method return false. A value that is not a
        // String makes the cast throw ClassCastException.
        if (BR.exclusionText == variableId) {
            setExclusionText((java.lang.String) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.inclusionText == variableId) {
            setInclusionText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExclusionText(@Nullable java.lang.String ExclusionText) {
        this.mExclusionText = ExclusionText;
        synchronized(this) {
            // Bit 0x1 marks only the exclusion text. The lock keeps this update from interleaving
            // with the read-and-clear in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        // Listeners on the bindable exclusionText hear of the change before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.exclusionText);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setInclusionText(@Nullable java.lang.String InclusionText) {
        this.mInclusionText = InclusionText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.inclusionText);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so nothing outside the setters triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the bits under the lock means a setter that runs during this pass
        // raises a fresh bit for the next pass instead of being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String exclusionText = mExclusionText;
        java.lang.String title = mTitle;
        java.lang.String inclusionText = mInclusionText;

        // 0xa is title (0x2) or invalidate-all (0x8). After setTitle alone the flags are 0x2,
        // which matches here but not 0xc or 0x9, so only the title view is rewritten.
        if ((dirtyFlags & 0xaL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, title);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, inclusionText);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, exclusionText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): exclusionText
        flag 1 (0x2L): title
        flag 2 (0x4L): inclusionText
        flag 3 (0x8L): null
    flag mapping end*/
}
