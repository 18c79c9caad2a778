/*
 * Connects a row layout, a LinearLayout root with six id-tagged children, to a Variant value. The
 * constructor collects the views into an array through mapBindings and the static id table, passes
 * them to the parent type, then marks everything dirty and asks for a rebind. executeBindings
 * reads and clears the dirty flags under the object's lock. setVariable and setVariant only record
 * the Variant reference.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;

public class CellVariantBindingImpl extends CellVariantBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child view id to its slot in the bindings array. Slot 0 is kept for the root,
        // which is why mapBindings below is asked for 7 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.cellContent, 1);
        sViewsWithIds.put(co.vidi.android.R.id.titleTextView, 2);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.priceViewGroup, 3);
        sViewsWithIds.put(co.vidi.android.R.id.priceTextView, 4);
        sViewsWithIds.put(co.vidi.android.R.id.valuePriceTextView, 5);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.selectButton, 6);
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll then narrows it to 0x2. Any
     * nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CellVariantBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 7-slot array using the id table. The private
        // constructor then casts each slot to the view type the parent expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CellVariantBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag, and setRootTag then stores this binding on root, so a later
        // lookup of the binding for this view finds this object.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, so any earlier bits are replaced by the single
                // full-refresh bit.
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
        // Any other id returns false, so a caller can tell that this layout has no such variable.
        // A value of the wrong type fails the cast instead.
        if (BR.variant == variableId) {
            setVariant((com.melvonix.android.vidi.data.model.Variant) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVariant(@Nullable com.melvonix.android.vidi.data.model.Variant Variant) {
        // Only stores the reference. No dirty bit is set and no rebind is requested, so
        // hasPendingBindings does not change.
        this.mVariant = Variant;
    }

    @Override
    protected void executeBindings() {
        // no view in this layout is bound to the variant; only the dirty flags are cleared
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given a local field count of 0, so no observed field can report a change
        // here.
        return false;
    }
}
