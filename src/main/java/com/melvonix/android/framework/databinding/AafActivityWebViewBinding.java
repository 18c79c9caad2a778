/*
 * Exposes the aaf__activity_web_view layout to code as a typed binding whose toolbar and
 * contentContainer fields hold the views found at bind time. The inflate overloads all reach
 * DataBindingUtil.inflate with this layout id and return the binding it creates. The bind
 * overloads wrap a view tree that was inflated elsewhere. When no DataBindingComponent is passed,
 * DataBindingUtil.getDefaultComponent() is used, which stays null until a default is set.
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
 * Base binding for the aaf__activity_web_view layout: no variables, the views with ids as final fields.
 */
public abstract class AafActivityWebViewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final Toolbar toolbar;

    /**
     * The subclass passes views it has already located, so both final fields are set once here and
     * keep those views.
     */
    protected AafActivityWebViewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        FrameLayout contentContainer,
        Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public static AafActivityWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafActivityWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // When attachToRoot is true the inflated view is added to root; otherwise root only shapes
        // its layout parameters.
        return DataBindingUtil.<AafActivityWebViewBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__activity_web_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafActivityWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafActivityWebViewBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__activity_web_view, null, false, bindingComponent);
    }
    public static AafActivityWebViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AafActivityWebViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Delegates to the library with this layout id and casts whatever binding it returns to
        // this type.
        return (AafActivityWebViewBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__activity_web_view);
    }

}
