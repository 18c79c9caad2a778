/*
 * Declares the binding type for the cell_location layout. It exposes the layout's background, its
 * content container and nine text views, and it holds one Location model. A concrete subclass
 * implements setLocation and fills the text views. This class only stores the view references
 * passed up from that subclass and offers getLocation. The static inflate and bind methods go
 * through DataBindingUtil and use the default DataBindingComponent when the caller passes none.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.Location;

public abstract class CellLocationBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout cellBackground;
    @NonNull
    public final LinearLayout cellContent;
    @NonNull
    public final TextView cityTextView;
    @NonNull
    public final TextView countryTextView;
    @NonNull
    public final TextView createdAtTextView;
    @NonNull
    public final TextView idTextView;
    @NonNull
    public final TextView latitudeTextView;
    @NonNull
    public final TextView longitudeTextView;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final TextView stateTextView;
    @NonNull
    public final TextView updatedAtTextView;
    @Bindable
    protected Location mLocation;

    /**
     * The subclass must pass the views in exactly this order, because each one is stored in the
     * field of the same name. Swapping two of the TextView arguments would still compile but would
     * send each text to the wrong view.
     */
    protected CellLocationBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout cellBackground, LinearLayout cellContent, TextView cityTextView, TextView countryTextView
        , TextView createdAtTextView, TextView idTextView, TextView latitudeTextView, TextView longitudeTextView
        , TextView nameTextView, TextView stateTextView, TextView updatedAtTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cellBackground = cellBackground;
        this.cellContent = cellContent;
        this.cityTextView = cityTextView;
        this.countryTextView = countryTextView;
        this.createdAtTextView = createdAtTextView;
        this.idTextView = idTextView;
        this.latitudeTextView = latitudeTextView;
        this.longitudeTextView = longitudeTextView;
        this.nameTextView = nameTextView;
        this.stateTextView = stateTextView;
        this.updatedAtTextView = updatedAtTextView;
    }
    public abstract void setLocation(@Nullable Location location);

    @Nullable
    public Location getLocation() {
        return mLocation;
    }

    @NonNull
    public static CellLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellLocationBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_location, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CellLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CellLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<CellLocationBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_location, null, false, bindingComponent);
    }
    /**
     * Expects a view that was inflated from cell_location, and wraps it with the default
     * component.
     */
    public static CellLocationBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static CellLocationBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (CellLocationBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_location);
    }
}
