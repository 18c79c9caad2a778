/*
 * Holds typed references to the twelve views of the cell_destination layout and one bindable
 * Destination variable, and provides static factories that create the binding. Overloads without a
 * DataBindingComponent add the default component and forward to the overload that takes one. That
 * overload passes the layout id to DataBindingUtil. A concrete subclass supplies the views by
 * position through the protected constructor and implements setDestination.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.data.model.Destination;

public abstract class CellDestinationBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout cellBackground;
    @NonNull
    public final LinearLayout cellContent;
    @NonNull
    public final TextView createdAtTextView;
    @NonNull
    public final TextView geoLevelTextView;
    @NonNull
    public final TextView greetingTextView;
    /**
     * Like squareThumbnailImageView, this image view is held only as a reference and is not filled
     * from the Destination by a binding expression.
     */
    @NonNull
    public final ImageView headerImageImageView;
    @NonNull
    public final TextView idTextView;
    @NonNull
    public final TextView latitudeTextView;
    @NonNull
    public final TextView longitudeTextView;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final ImageView squareThumbnailImageView;
    @NonNull
    public final TextView updatedAtTextView;
    @Bindable
    protected Destination mDestination;

    /**
     * The argument order must match the subclass's casts of the mapped view array. Swapping two
     * TextView parameters would compile but bind texts to the wrong views.
     */
    protected CellDestinationBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     RelativeLayout cellBackground, LinearLayout cellContent, TextView createdAtTextView, TextView geoLevelTextView, TextView greetingTextView, ImageView headerImageImageView, TextView idTextView, TextView latitudeTextView, TextView longitudeTextView, TextView nameTextView, ImageView squareThumbnailImageView, TextView updatedAtTextView) {
        super(bindingComponent, root, localFieldCount);
        this.cellBackground = cellBackground;
        this.cellContent = cellContent;
        this.createdAtTextView = createdAtTextView;
        this.geoLevelTextView = geoLevelTextView;
        this.greetingTextView = greetingTextView;
        this.headerImageImageView = headerImageImageView;
        this.idTextView = idTextView;
        this.latitudeTextView = latitudeTextView;
        this.longitudeTextView = longitudeTextView;
        this.nameTextView = nameTextView;
        this.squareThumbnailImageView = squareThumbnailImageView;
        this.updatedAtTextView = updatedAtTextView;
    }

    public abstract void setDestination(@Nullable Destination destination);

    @Nullable
    public Destination getDestination() {
        return mDestination;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller attaches the
     * view later.
     */
    @NonNull
    public static CellDestinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CellDestinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellDestinationBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_destination, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CellDestinationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and attachToRoot false, so the returned root view is not part of any
     * hierarchy yet.
     */
    @NonNull
    public static CellDestinationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CellDestinationBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.cell_destination, null, false, bindingComponent);
    }

    public static CellDestinationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds the binding for a view already inflated from cell_destination and casts it to this
     * type.
     */
    public static CellDestinationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (CellDestinationBinding) bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.cell_destination);
    }
}
