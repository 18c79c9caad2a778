/*
 * Declares the text details cell's binding. The views that have ids are final fields, and the
 * title and description are bindable fields. Static factories inflate or bind the
 * cell_offer_expand_text_details layout with the default binding component. The setters are left
 * to CellOfferExpandTextDetailsBindingImpl, which writes the texts on its next pass.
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
import android.widget.LinearLayout;

/**
 * Binding of the cell_offer_expand_text_details layout: a title and a description that shows
 * inside the expandable group.
 */
public abstract class CellOfferExpandTextDetailsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout expandedViewGroup;
    @NonNull
    public final ImageView toggleImageView;
    /**
     * Protected so that the implementation's setter can write it. The getter returns whatever was
     * last set, or null before any set.
     */
    @Bindable
    protected String mDescription;
    @Bindable
    protected String mTitle;

    protected CellOfferExpandTextDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout expandedViewGroup, ImageView toggleImageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandedViewGroup = expandedViewGroup;
        this.toggleImageView = toggleImageView;
    }

    public abstract void setDescription(@Nullable String description);
    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static CellOfferExpandTextDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated cell is added to root. With false, root only
        // supplies layout parameters.
        return DataBindingUtil.<CellOfferExpandTextDetailsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_offer_expand_text_details, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CellOfferExpandTextDetailsBinding bind(@NonNull View view) {
        // The general bind looks up the binding for this layout, and the cast narrows it to this
        // type.
        return (CellOfferExpandTextDetailsBinding) bind(DataBindingUtil.getDefaultComponent(), view, com.melvonix.android.vidi.R.layout.cell_offer_expand_text_details);
    }
}
