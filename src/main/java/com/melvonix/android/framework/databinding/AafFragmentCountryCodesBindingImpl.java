/*
 * Concrete binding for aaf__fragment_country_codes. Its public constructor runs mapBindings over
 * four slots, the root plus three views with ids. It passes those three views to the base class in
 * parameter order and keeps the root LinearLayout. No variables or observable fields exist, so
 * binding reduces to a dirty flag that invalidateAll sets before requesting a rebind, that
 * executeBindings clears, and that hasPendingBindings reports.
 */
package com.melvonix.android.framework.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * aaf__fragment_country_codes has no variables, so there is nothing to bind: the views are only looked up.
 */
public class AafFragmentCountryCodesBindingImpl extends AafFragmentCountryCodesBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot 0 is the root; views with ids take the slots after it.
        sViewsWithIds.put(com.melvonix.android.framework.R.id.searchEditText, 1);
        sViewsWithIds.put(com.melvonix.android.framework.R.id.countriesRecyclerView, 2);
        sViewsWithIds.put(com.melvonix.android.framework.R.id.placeholderViewContainer, 3);
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public AafFragmentCountryCodesBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 for the root and 1 to 3 for the ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AafFragmentCountryCodesBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The id table gives searchEditText slot 1, countriesRecyclerView slot 2 and
        // placeholderViewContainer slot 3, while the base takes recycler, placeholder, then search
        // field, so the slots are read as 2, 3, 1.
        super(bindingComponent, root, 0
            , (com.melvonix.android.framework.widget.BaseRecyclerView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock the writers take, so a flag cleared by executeBindings on
            // another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
