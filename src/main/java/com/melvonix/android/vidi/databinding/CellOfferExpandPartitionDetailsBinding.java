/*
 * Declares the binding type for the cell_offer_expand_partition_details layout. It exposes an
 * expandable container and a toggle image, and it holds three bindable strings: the title, the
 * inclusion text and the exclusion text. A concrete subclass implements the three setters and
 * decides how the strings reach the views, while this class keeps the values for the getters. The
 * static inflate and bind methods each end in DataBindingUtil with the DataBindingComponent given
 * or the default one.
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
import android.widget.LinearLayout;

public abstract class CellOfferExpandPartitionDetailsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout expandedViewGroup;
    @NonNull
    public final ImageView toggleImageView;
    /**
     * Each of the three strings starts null, and its getter returns it exactly as stored.
     */
    @Bindable
    protected String mExclusionText;
    @Bindable
    protected String mInclusionText;
    @Bindable
    protected String mTitle;

    /**
     * Takes only the two views that have public fields. The string values arrive later through the
     * abstract setters.
     */
    protected CellOfferExpandPartitionDetailsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout expandedViewGroup, ImageView toggleImageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandedViewGroup = expandedViewGroup;
        this.toggleImageView = toggleImageView;
    }
    /**
     * The getters below read mExclusionText, mInclusionText and mTitle directly, so a getter
     * returns a setter's value only if the implementation stores it in that field.
     */
    public abstract void setExclusionText(@Nullable String exclusionText);
    public abstract void setInclusionText(@Nullable String inclusionText);
    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getInclusionText() {
        return mInclusionText;
    }

    @Nullable
    public String getExclusionText() {
        return mExclusionText;
    }

    @NonNull
    public static CellOfferExpandPartitionDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellOfferExpandPartitionDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellOfferExpandPartitionDetailsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_offer_expand_partition_details, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellOfferExpandPartitionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellOfferExpandPartitionDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellOfferExpandPartitionDetailsBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_offer_expand_partition_details, null, false, bindingComponent);
    }
    /**
     * Wraps a view already inflated from cell_offer_expand_partition_details, using the default
     * component.
     */
    public static CellOfferExpandPartitionDetailsBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellOfferExpandPartitionDetailsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (CellOfferExpandPartitionDetailsBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_offer_expand_partition_details);
    }
}
