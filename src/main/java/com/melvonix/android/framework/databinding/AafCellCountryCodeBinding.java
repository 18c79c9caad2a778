/*
 * Typed access to the aaf__cell_country_code layout, whose two text views are exposed as
 * callingCodeTextView and nameTextView once the binding exists. Each inflate overload goes through
 * DataBindingUtil.inflate with this layout id, and each bind overload wraps a view that is already
 * inflated. In both cases the library constructs the concrete binding. Overloads that omit a
 * DataBindingComponent fall back to DataBindingUtil.getDefaultComponent(), which is null unless
 * one was set.
 */
package com.melvonix.android.framework.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base binding for the aaf__cell_country_code layout: no variables, the views with ids as final fields.
 */
public abstract class AafCellCountryCodeBinding extends ViewDataBinding {
    @NonNull
    public final TextView callingCodeTextView;
    @NonNull
    public final TextView nameTextView;

    /**
     * Subclasses must pass the calling-code view before the name view, matching this parameter
     * order.
     */
    protected AafCellCountryCodeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        TextView callingCodeTextView,
        TextView nameTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callingCodeTextView = callingCodeTextView;
        this.nameTextView = nameTextView;
    }

    @NonNull
    public static AafCellCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument overload with the default component, keeping all inflation
        // in one place.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafCellCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafCellCountryCodeBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__cell_country_code, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafCellCountryCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafCellCountryCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the returned root carries no
        // parent-derived layout parameters.
        return DataBindingUtil.<AafCellCountryCodeBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__cell_country_code, null, false, bindingComponent);
    }
    public static AafCellCountryCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AafCellCountryCodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The binding the library returns is cast to this type.
        return (AafCellCountryCodeBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__cell_country_code);
    }

}
