/*
 * Gives typed creation and lookup for the aaf__fragment_web_view layout and exposes its WebView as
 * a final field. The inflate and bind overloads without a component use DataBindingUtil's default
 * one. The concrete subclass reads the WebView out of the mapped view array and hands it to the
 * constructor, so the field is set before any caller sees the binding.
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
import android.webkit.WebView;

/**
 * Base binding for the aaf__fragment_web_view layout: no variables, the views with ids as final fields.
 */
public abstract class AafFragmentWebViewBinding extends ViewDataBinding {
    @NonNull
    public final WebView webView;

    protected AafFragmentWebViewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }

    /**
     * The parent may be null, and attachToRoot decides whether the new tree is added to it.
     */
    @NonNull
    public static AafFragmentWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AafFragmentWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafFragmentWebViewBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_web_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AafFragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Returns a detached tree that the caller must add to a parent.
     */
    @NonNull
    public static AafFragmentWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AafFragmentWebViewBinding>inflate(inflater, com.melvonix.android.framework.R.layout.aaf__fragment_web_view, null, false, bindingComponent);
    }
    public static AafFragmentWebViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Works on a view inflated from aaf__fragment_web_view, selected by its layout id.
     */
    public static AafFragmentWebViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (AafFragmentWebViewBinding)bind(bindingComponent, view, com.melvonix.android.framework.R.layout.aaf__fragment_web_view);
    }

}
