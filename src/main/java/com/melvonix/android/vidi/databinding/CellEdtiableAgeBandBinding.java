/*
 * Holds typed references to the views of the cell_edtiable_age_band layout and one bindable
 * AgeBand variable, and provides the static inflate and bind factories. Overloads without a
 * DataBindingComponent add DataBindingUtil.getDefaultComponent() and forward to the overload that
 * takes one. That overload hands the layout id to DataBindingUtil. A concrete subclass passes in
 * the views by position through the protected constructor and implements setAgeBand, which stores
 * the item read by getAgeBand.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.AgeBand;

public abstract class CellEdtiableAgeBandBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout cellContent;
    @NonNull
    public final TextView debugEditableAgeBandTextView;
    @NonNull
    public final TextView debugEditableGroupTextView;
    @NonNull
    public final TextView debugEditableVariantTextView;
    /**
     * Group containing views whose names mark them as debug output; they are exposed here so
     * callers can reach them directly.
     */
    @NonNull
    public final LinearLayout debugEditableViewGroup;
    @NonNull
    public final TextView editablePriceTextView;
    @NonNull
    public final LinearLayout editablePriceViewGroup;
    @NonNull
    public final TextView editableQuantityTextView;
    /**
     * The add and subtract buttons are exposed as plain references; nothing in this class attaches
     * click handling to them.
     */
    @NonNull
    public final ImageButton editableStepperAddButton;
    @NonNull
    public final ImageView editableStepperDividerImageView;
    @NonNull
    public final ImageButton editableStepperSubtractButton;
    @NonNull
    public final LinearLayout editableStepperViewGroup;
    @NonNull
    public final TextView editableTitleTextView;
    @NonNull
    public final TextView editableValuePriceTextView;
    @Bindable
    protected AgeBand mAgeBand;

    /**
     * fourteen view parameters in a fixed order that the subclass must follow when casting its
     * mapped views. localFieldCount tells the base class how many observable fields the subclass
     * watches.
     */
    protected CellEdtiableAgeBandBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                         ConstraintLayout cellContent, TextView debugEditableAgeBandTextView, TextView debugEditableGroupTextView, TextView debugEditableVariantTextView, LinearLayout debugEditableViewGroup, TextView editablePriceTextView, LinearLayout editablePriceViewGroup, TextView editableQuantityTextView, ImageButton editableStepperAddButton, ImageView editableStepperDividerImageView, ImageButton editableStepperSubtractButton, LinearLayout editableStepperViewGroup, TextView editableTitleTextView, TextView editableValuePriceTextView) {
        super(bindingComponent, root, localFieldCount);
        this.cellContent = cellContent;
        this.debugEditableAgeBandTextView = debugEditableAgeBandTextView;
        this.debugEditableGroupTextView = debugEditableGroupTextView;
        this.debugEditableVariantTextView = debugEditableVariantTextView;
        this.debugEditableViewGroup = debugEditableViewGroup;
        this.editablePriceTextView = editablePriceTextView;
        this.editablePriceViewGroup = editablePriceViewGroup;
        this.editableQuantityTextView = editableQuantityTextView;
        this.editableStepperAddButton = editableStepperAddButton;
        this.editableStepperDividerImageView = editableStepperDividerImageView;
        this.editableStepperSubtractButton = editableStepperSubtractButton;
        this.editableStepperViewGroup = editableStepperViewGroup;
        this.editableTitleTextView = editableTitleTextView;
        this.editableValuePriceTextView = editableValuePriceTextView;
    }

    public abstract void setAgeBand(@Nullable AgeBand ageBand);

    @Nullable
    public AgeBand getAgeBand() {
        return mAgeBand;
    }

    /**
     * With attachToRoot true the inflated view becomes a child of root. With false, root only
     * provides layout parameters.
     */
    @NonNull
    public static CellEdtiableAgeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellEdtiableAgeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellEdtiableAgeBandBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_edtiable_age_band, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellEdtiableAgeBandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Uses a null parent and attachToRoot false, so the caller is responsible for placing the
     * returned root view into a hierarchy.
     */
    @NonNull
    public static CellEdtiableAgeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellEdtiableAgeBandBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_edtiable_age_band, null, false, bindingComponent);
    }

    public static CellEdtiableAgeBandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from cell_edtiable_age_band. The binding is created for that
     * layout id and cast to this type.
     */
    public static CellEdtiableAgeBandBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (CellEdtiableAgeBandBinding) bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_edtiable_age_band);
    }
}
