/*
 * Typed binding for the aaf__cell_search_placeholder layout, which has no views with ids and no
 * variables, so the object holds only the root view kept by ViewDataBinding. The inflate overloads
 * route through DataBindingUtil.inflate with this layout id, and the bind overloads wrap an
 * existing view. In both cases the library chooses the concrete class. Where no
 * DataBindingComponent is supplied, DataBindingUtil.getDefaultComponent() is passed, which is null
 * unless a default was set.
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

/**
 * Base binding for the aaf__cell_search_placeholder layout: no variables, no views with ids.
 */
public abstract class AafCellSearchPlaceholderBinding extends ViewDataBinding {

    /**
     * No views are passed because the layout has none with ids; only the component, root and
     * observable-field count reach the base.
     */
    protected AafCellSearchPlaceholderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static AafCellSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafCellSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // attachToRoot decides whether the inflated view is added to root or only sized by root's
        // layout parameters.
        return DataBindingUtil.<AafCellSearchPlaceholderBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__cell_search_placeholder, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafCellSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafCellSearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafCellSearchPlaceholderBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__cell_search_placeholder, null, false, bindingComponent);
    }
    public static AafCellSearchPlaceholderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AafCellSearchPlaceholderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (AafCellSearchPlaceholderBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__cell_search_placeholder);
    }

}
