/*
 * Declares the settings row's binding and the ways to obtain it. There are four inflate overloads
 * and two bind overloads, each resolving to the cell_settings layout. Each uses the default
 * binding component unless one is passed. The title is stored here and written to the view by
 * CellSettingsBindingImpl.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binding of one settings row (cell_settings): the title string is its only variable, and no
 * view is exposed as a field.
 */
public abstract class CellSettingsBinding extends ViewDataBinding {
    /**
     * Protected so that the implementation's setter fills it; it stays null until setTitle runs.
     */
    @Bindable
    protected String mTitle;

    protected CellSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static CellSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The shorter overloads forward to the ones that take a component, filling in the default.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellSettingsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_settings, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * With a null parent the row is not attached and gets no layout parameters from a parent, so
     * the caller must add it.
     */
    @NonNull
    public static CellSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellSettingsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_settings, null, false, bindingComponent);
    }
    public static CellSettingsBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellSettingsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The general bind looks up the binding for this layout, and the cast narrows it to this
        // type.
        return (CellSettingsBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_settings);
    }
}
