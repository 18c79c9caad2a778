/*
 * Copies a CategoryVidi's id and name into two TextViews whenever the item is set or the whole
 * binding is invalidated. A long bitmask of dirty flags, guarded by synchronizing on this, records
 * pending work. The setter and invalidateAll set bits and request a rebind. executeBindings later
 * takes and clears the mask, then writes the texts only if a relevant bit is set.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;
import com.melvonix.android.vidi.data.model.CategoryVidi;

public class CellCategoryVidiBindingImpl extends CellCategoryVidiBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cellContent, 3);
        sViewsWithIds.put(R.id.videosCountTextView, 4);
    }

    /**
     * Bit 0x1 means categoryVidi changed and bit 0x2 means a full invalidation. The starting value
     * of -1 sets every bit, so the first executeBindings writes all texts.
     */
    private long mDirtyFlags = -1L;

    public CellCategoryVidiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    /**
     * Casts array slots into the parent constructor's order (0 root, 1 id, 2 name, 3 content, 4
     * video count). It then clears the bound views' tags and schedules the first binding.
     */
    private CellCategoryVidiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (LinearLayout) bindings[3], (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[4]);
        this.cellBackground.setTag(null);
        this.idTextView.setTag(null);
        this.nameTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.categoryVidi == variableId) {
            setCategoryVidi((CategoryVidi) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * ORs in bit 0x1 rather than replacing the mask, so a pending full invalidation is kept.
     */
    public void setCategoryVidi(@Nullable CategoryVidi CategoryVidi) {
        this.mCategoryVidi = CategoryVidi;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.categoryVidi);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CategoryVidi categoryVidi = mCategoryVidi;
        String categoryVidiName = null;
        int categoryVidiId = 0;
        String idTextViewTextAndroidStringIntegerToStringCategoryVidiId = null;

        // Mask 0x3 covers both bits. With a null item the id stays 0, so idTextView shows "0" and
        // the name text is null; an item with id 42 shows "42".
        if ((dirtyFlags & 0x3L) != 0) {
            if (categoryVidi != null) {
                categoryVidiName = categoryVidi.getName();
                categoryVidiId = categoryVidi.getId();
            }


            idTextViewTextAndroidStringIntegerToStringCategoryVidiId = Integer.toString(categoryVidiId);

        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.idTextView, idTextViewTextAndroidStringIntegerToStringCategoryVidiId);
            TextViewBindingAdapter.setText(this.nameTextView, categoryVidiName);
        }
    }

    /**
     * The parent was given localFieldCount 0, so no observed field can report a change here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
