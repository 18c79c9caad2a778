/*
 * Declares the key details cell's binding. The icon view is a public final field, and the
 * description is a bindable field. Static factories inflate or bind the cell_offer_key_details
 * layout with the default binding component, and the description setter is left to the
 * implementation.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Binding of the cell_offer_key_details layout: an icon (set by the caller) and a description.
 */
public abstract class CellOfferKeyDetailsBinding extends ViewDataBinding {
    @NonNull
    public final ImageView keyImageView;
    /**
     * Written by the implementation's setter; it stays null until setDescription runs.
     */
    @Bindable
    protected String mDescription;

    protected CellOfferKeyDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView keyImageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.keyImageView = keyImageView;
    }

    public abstract void setDescription(@Nullable String description);

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @NonNull
    public static CellOfferKeyDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot follow LayoutInflater: with false, root only supplies layout
        // parameters and the cell is not added to it.
        return DataBindingUtil.<CellOfferKeyDetailsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_offer_key_details, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellOfferKeyDetailsBinding bind(@NonNull View view) {
        // The general bind looks up the binding for this layout, and the cast narrows it to this
        // type.
        return (CellOfferKeyDetailsBinding) bind(DataBindingUtil.getDefaultComponent(), view, com.melvonix.android.vidi.R.layout.cell_offer_key_details);
    }
}
