/*
 * Holds typed references to the views of the cell_category_vidi layout and one bindable
 * CategoryVidi variable, and provides static factories that create the binding. Each inflate or
 * bind overload without a DataBindingComponent adds DataBindingUtil.getDefaultComponent() and
 * forwards to the overload that takes one. That overload hands the layout id to the data binding
 * library. The concrete subclass receives the views through the protected constructor and
 * implements setCategoryVidi.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.CategoryVidi;

public abstract class CellCategoryVidiBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout cellBackground;
    @NonNull
    public final LinearLayout cellContent;
    @NonNull
    public final TextView idTextView;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final TextView videosCountTextView;
    @Bindable
    protected CategoryVidi mCategoryVidi;

    /**
     * localFieldCount is the number of observable fields the subclass tracks. The views must
     * arrive in this exact order, because the subclass fills them by position from its mapped view
     * array.
     */
    protected CellCategoryVidiBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      RelativeLayout cellBackground, LinearLayout cellContent, TextView idTextView, TextView nameTextView, TextView videosCountTextView) {
        super(bindingComponent, root, localFieldCount);
        this.cellBackground = cellBackground;
        this.cellContent = cellContent;
        this.idTextView = idTextView;
        this.nameTextView = nameTextView;
        this.videosCountTextView = videosCountTextView;
    }

    public abstract void setCategoryVidi(@Nullable CategoryVidi categoryVidi);

    @Nullable
    public CategoryVidi getCategoryVidi() {
        return mCategoryVidi;
    }

    /**
     * With attachToRoot true the inflated view is added to root. With false, root only supplies
     * layout parameters.
     */
    @NonNull
    public static CellCategoryVidiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryVidiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellCategoryVidiBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_category_vidi, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with a null parent and attachToRoot false, so the caller must add the returned root
     * view to a hierarchy itself.
     */
    @NonNull
    public static CellCategoryVidiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellCategoryVidiBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellCategoryVidiBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_category_vidi, null, false, bindingComponent);
    }

    /**
     * For a view already inflated from cell_category_vidi; the result is cast to this type.
     */
    public static CellCategoryVidiBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CellCategoryVidiBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (CellCategoryVidiBinding) bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_category_vidi);
    }
}
