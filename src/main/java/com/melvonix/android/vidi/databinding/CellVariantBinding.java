/*
 * Abstract data-binding class for the cell_variant layout: it holds final, non-null references to
 * six of the layout's views and the Variant given to the binding. inflate builds the view tree
 * through DataBindingUtil with the default binding component, and bind wraps a view of that layout
 * that is already inflated. A concrete subclass supplies setVariant; nothing in this class writes
 * mVariant.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.Variant;

/**
 * Typed holder for the views of the cell_variant layout and its variant variable.
 */
public abstract class CellVariantBinding extends ViewDataBinding {
    /**
     * Each view field is set once by the concrete binding's constructor and cannot change
     * afterwards.
     */
    @NonNull
    public final ConstraintLayout cellContent;
    @NonNull
    public final TextView priceTextView;
    @NonNull
    public final LinearLayout priceViewGroup;
    @NonNull
    public final Button selectButton;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final TextView valuePriceTextView;
    /**
     * The variant last given to the binding; getVariant returns it, and it stays null until a
     * subclass sets it.
     */
    @Bindable
    protected Variant mVariant;

    /**
     * The first three arguments go straight to ViewDataBinding; the rest are stored in the view
     * fields.
     */
    protected CellVariantBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout cellContent, TextView priceTextView, LinearLayout priceViewGroup, Button selectButton, TextView titleTextView, TextView valuePriceTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cellContent = cellContent;
        this.priceTextView = priceTextView;
        this.priceViewGroup = priceViewGroup;
        this.selectButton = selectButton;
        this.titleTextView = titleTextView;
        this.valuePriceTextView = valuePriceTextView;
    }

    public abstract void setVariant(@Nullable Variant variant);

    @Nullable
    public Variant getVariant() {
        return mVariant;
    }

    @NonNull
    public static CellVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // view itself.
        return DataBindingUtil.<CellVariantBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_variant, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellVariantBinding bind(@NonNull View view) {
        // The view must be the root of an inflated cell_variant layout, because the result is cast
        // to this binding type.
        return (CellVariantBinding) bind(DataBindingUtil.getDefaultComponent(), view, com.melvonix.android.vidi.R.layout.cell_variant);
    }
}
