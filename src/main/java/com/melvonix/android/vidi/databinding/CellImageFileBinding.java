/*
 * Declares the binding type for the cell_image_file layout. It exposes the layout's ImageView and
 * holds a RemoteFile model, while a concrete subclass supplies setImageFile and the work of
 * updating the views. Callers get an instance through the static inflate or bind methods, each of
 * which ends in DataBindingUtil with either the DataBindingComponent given or the default one.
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
import android.widget.ImageView;

import com.melvonix.android.vidi.data.model.RemoteFile;

public abstract class CellImageFileBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @Bindable
    protected RemoteFile mImageFile;

    protected CellImageFileBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView imageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
    }
    public abstract void setImageFile(@Nullable RemoteFile imageFile);

    @Nullable
    public RemoteFile getImageFile() {
        return mImageFile;
    }

    @NonNull
    public static CellImageFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellImageFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellImageFileBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_image_file, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellImageFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellImageFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellImageFileBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_image_file, null, false, bindingComponent);
    }
    /**
     * Wraps an existing view that was inflated from cell_image_file, using the default component.
     */
    public static CellImageFileBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellImageFileBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (CellImageFileBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_image_file);
    }
}
