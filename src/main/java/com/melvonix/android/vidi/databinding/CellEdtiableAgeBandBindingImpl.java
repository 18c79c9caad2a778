/*
 * Binds an AgeBand to an editable cell by showing the formatted text of its price in
 * editablePriceTextView, the only view this class writes to. The constructor collects the layout's
 * views into a 15-slot array, passes them to the parent binding and calls invalidateAll so that a
 * first rebind is queued. setAgeBand or setVariable stores the model and sets a dirty bit.
 * executeBindings later reads and clears mDirtyFlags and pushes the text to the view. Every change
 * to the flags and every read of them happens inside synchronized(this), so a setter's update
 * cannot interleave with the read-and-clear step of a rebind.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;

public class CellEdtiableAgeBandBindingImpl extends CellEdtiableAgeBandBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slots 0 and 1 have no entry here,
        // so mapBindings finds the root and the price text view through their binding tags
        // instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cellContent, 2);
        sViewsWithIds.put(co.vidi.android.R.id.editableTitleTextView, 3);
        sViewsWithIds.put(R.id.editablePriceViewGroup, 4);
        sViewsWithIds.put(R.id.editableValuePriceTextView, 5);
        sViewsWithIds.put(co.vidi.android.R.id.debugEditableViewGroup, 6);
        sViewsWithIds.put(co.vidi.android.R.id.debugEditableVariantTextView, 7);
        sViewsWithIds.put(co.vidi.android.R.id.debugEditableAgeBandTextView, 8);
        sViewsWithIds.put(co.vidi.android.R.id.debugEditableGroupTextView, 9);
        sViewsWithIds.put(co.vidi.android.R.id.editableQuantityTextView, 10);
        sViewsWithIds.put(R.id.editableStepperViewGroup, 11);
        sViewsWithIds.put(co.vidi.android.R.id.editableStepperSubtractButton, 12);
        sViewsWithIds.put(co.vidi.android.R.id.editableStepperDividerImageView, 13);
        sViewsWithIds.put(co.vidi.android.R.id.editableStepperAddButton, 14);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CellEdtiableAgeBandBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Sizes the array at 15, one more than the highest slot index (14) in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private CellEdtiableAgeBandBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments must follow the parent constructor's parameter order, and each cast picks
        // the slot recorded for that view: for example, slot 2 is cellContent and slot 1 is the
        // price text view. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.support.constraint.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tag that mapBindings used to find this view.
        this.editablePriceTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that a later bind call on the same view can
        // find it.
        setRootTag(root);
        // Queues the first rebind, so the view shows the initial price, which is null until an
        // AgeBand is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, which no model maps to. Because executeBindings tests against
                // the mask 0x3, this flag alone makes every binding run again even when no ageBand
                // was set.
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
        // Any id other than BR.ageBand returns false, which tells the caller that this layout has
        // no such variable.
        if (BR.ageBand == variableId) {
            setAgeBand((com.melvonix.android.vidi.data.model.AgeBand) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAgeBand(@Nullable com.melvonix.android.vidi.data.model.AgeBand AgeBand) {
        // The field is written before the flag. Setting the flag under the lock is what makes the
        // next executeBindings re-read the field.
        this.mAgeBand = AgeBand;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.ageBand);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (the local field count passed up is 0), so no field
        // change is ever handled here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and resets them inside the lock. A setter that runs
            // during the pass then sets a fresh bit and causes another pass, so its change is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvonix.android.vidi.data.model.AgeBand ageBand = mAgeBand;

        java.lang.String ageBandPriceFormatted = null;

        // The mask 0x3 covers both the ageBand flag and the invalidate-all flag. For example,
        // after setAgeBand dirtyFlags is 0x1, and 0x1 & 0x3 = 1, so the price is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null ageBand or a null price leaves the text null, so the view is cleared
                // rather than keeping an old price.
                if (ageBand != null) {
                    // read ageBand.price
                    com.melvonix.android.vidi.data.model.Money ageBandPrice = ageBand.getPrice();


                    if (ageBandPrice != null) {
                        // read ageBand.price.formatted
                        ageBandPriceFormatted = ageBandPrice.getFormatted();
                    }
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.editablePriceTextView, ageBandPriceFormatted);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ageBand
        flag 1 (0x2L): null
    flag mapping end*/
}
