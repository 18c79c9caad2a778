/*
 * Typed binding for the aaf__fragment_country_codes layout that exposes its search field, country
 * list and placeholder container as final fields. Every inflate overload goes through
 * DataBindingUtil.inflate with this layout id and returns the binding the library builds for it.
 * The bind overloads wrap a view tree inflated elsewhere. Overloads without a DataBindingComponent
 * pass DataBindingUtil.getDefaultComponent(), which is null until a default is set.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import com.melvonix.android.framework.widget.BaseRecyclerView;

/**
 * Base binding for the aaf__fragment_country_codes layout: no variables, the views with ids as final fields.
 */
public abstract class AafFragmentCountryCodesBinding extends ViewDataBinding {
    /**
     * The list is typed as the framework's BaseRecyclerView, so the layout must use that class for
     * this id or the subclass cast fails.
     */
    @NonNull
    public final BaseRecyclerView countriesRecyclerView;
    @NonNull
    public final FrameLayout placeholderViewContainer;
    @NonNull
    public final EditText searchEditText;

    /**
     * Parameters run recycler view, placeholder container, then search field; subclasses must pass
     * the views in this order whatever their slot numbers.
     */
    protected AafFragmentCountryCodesBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        BaseRecyclerView countriesRecyclerView,
        FrameLayout placeholderViewContainer,
        EditText searchEditText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countriesRecyclerView = countriesRecyclerView;
        this.placeholderViewContainer = placeholderViewContainer;
        this.searchEditText = searchEditText;
    }

    @NonNull
    public static AafFragmentCountryCodesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafFragmentCountryCodesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is false, root only supplies layout parameters for the inflated root.
        return DataBindingUtil.<AafFragmentCountryCodesBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_country_codes, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafFragmentCountryCodesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafFragmentCountryCodesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given and nothing is attached, so the caller places the returned root view.
        return DataBindingUtil.<AafFragmentCountryCodesBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_country_codes, null, false, bindingComponent);
    }
    public static AafFragmentCountryCodesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AafFragmentCountryCodesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (AafFragmentCountryCodesBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__fragment_country_codes);
    }

}
