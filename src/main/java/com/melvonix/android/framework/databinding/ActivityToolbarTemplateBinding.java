/*
 * Gives typed creation and lookup for the activity_toolbar_template layout, exposing its Toolbar
 * and its content FrameLayout as final fields. The overloads without a DataBindingComponent
 * forward DataBindingUtil's default one. inflate builds the tree and binding together, and bind
 * wraps a tree already inflated from this layout. The subclass fills both fields through the
 * constructor and must follow its parameter order.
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
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

/**
 * Base binding for the activity_toolbar_template layout: no variables, the views with ids as final fields.
 */
public abstract class ActivityToolbarTemplateBinding extends ViewDataBinding {
    /**
     * Non-null only while the layout keeps a view with the id contentContainer.
     */
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final Toolbar toolbar;

    /**
     * contentContainer comes before toolbar here, and the subclass passes its array slots in this
     * order.
     */
    protected ActivityToolbarTemplateBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        FrameLayout contentContainer,
        Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }

    /**
     * The parent may be null, and attachToRoot decides whether the new tree joins it.
     */
    @NonNull
    public static ActivityToolbarTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityToolbarTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityToolbarTemplateBinding>inflate(inflater, com.melvonix.android.framework.R.layout.activity_toolbar_template, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityToolbarTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Returns a detached tree that the caller must add to a parent.
     */
    @NonNull
    public static ActivityToolbarTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityToolbarTemplateBinding>inflate(inflater, com.melvonix.android.framework.R.layout.activity_toolbar_template, null, false, bindingComponent);
    }
    public static ActivityToolbarTemplateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The layout id selects the activity_toolbar_template binding.
     */
    public static ActivityToolbarTemplateBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityToolbarTemplateBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.activity_toolbar_template);
    }

}
