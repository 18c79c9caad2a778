/*
 * Gives typed ways to create the binding for the aaf__fragment_network_video layout. Each overload
 * lacking a DataBindingComponent hands DataBindingUtil's default component to its sibling. The
 * inflate methods create views and binding together, while bind attaches a binding to a view tree
 * already inflated from this layout.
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
 * Base binding for the aaf__fragment_network_video layout: no variables, no views with ids.
 */
public abstract class AafFragmentNetworkVideoBinding extends ViewDataBinding {

    /**
     * The subclass supplies the count of observable fields; in this package that count is 0.
     */
    protected AafFragmentNetworkVideoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * The parent may be null, and attachToRoot decides whether the tree is added to it.
     */
    @NonNull
    public static AafFragmentNetworkVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafFragmentNetworkVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafFragmentNetworkVideoBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_network_video, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafFragmentNetworkVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates detached and without a parent, so the caller must add the returned root.
     */
    @NonNull
    public static AafFragmentNetworkVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafFragmentNetworkVideoBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_network_video, null, false, bindingComponent);
    }
    public static AafFragmentNetworkVideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The layout id given here selects the aaf__fragment_network_video binding.
     */
    public static AafFragmentNetworkVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (AafFragmentNetworkVideoBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__fragment_network_video);
    }

}
