/*
 * Writes a Destination's id, name, greeting, geo level, coordinates and two timestamps into eight
 * TextViews. setDestination and invalidateAll set bits in a dirty mask, guarded by synchronizing
 * on this, and request a rebind. executeBindings then snapshots and clears the mask, reads every
 * property once, converts numbers and dates to strings, and applies all texts together. The two
 * image views and the content layout are only held as references.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;
import com.melvonix.android.vidi.data.model.Destination;

import java.util.Date;

public class CellDestinationBindingImpl extends CellDestinationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cellContent, 9);
        sViewsWithIds.put(R.id.headerImageImageView, 10);
        sViewsWithIds.put(R.id.squareThumbnailImageView, 11);
    }

    /**
     * Bit 0x1 means the destination changed and bit 0x2 means a full invalidation. Starting at -1
     * sets every bit, so nothing is skipped on the first pass.
     */
    private long mDirtyFlags = -1L;

    public CellDestinationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    /**
     * Slots 0 to 8 hold the bound views: 0 root, 1 id, 2 greeting, 3 name, 4 geo level, 5
     * latitude, 6 longitude, 7 createdAt, 8 updatedAt. Their tags are cleared before the first
     * binding is scheduled.
     */
    private CellDestinationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (LinearLayout) bindings[9], (TextView) bindings[7], (TextView) bindings[4], (TextView) bindings[2], (ImageView) bindings[10], (TextView) bindings[1], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[3], (ImageView) bindings[11], (TextView) bindings[8]);
        this.cellBackground.setTag(null);
        this.createdAtTextView.setTag(null);
        this.geoLevelTextView.setTag(null);
        this.greetingTextView.setTag(null);
        this.idTextView.setTag(null);
        this.latitudeTextView.setTag(null);
        this.longitudeTextView.setTag(null);
        this.nameTextView.setTag(null);
        this.updatedAtTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigning 2 replaces a pending 0x1 bit, which loses nothing, since executeBindings tests
     * both bits with the same mask.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, that is, between a setter or invalidation and the next
     * executeBindings.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only the destination id and returns false for any other. A value of the wrong type
     * throws ClassCastException from the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.destination == variableId) {
            setDestination((Destination) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * ORs in 0x1 so that a pending full invalidation survives.
     */
    public void setDestination(@Nullable Destination Destination) {
        this.mDestination = Destination;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.destination);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask under the lock means a setter call arriving during binding
        // marks the mask dirty again instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Date destinationCreatedAt = null;
        String destinationGeoLevel = null;
        String destinationGreeting = null;
        int destinationId = 0;
        Double destinationLongitude = null;
        Double destinationLatitude = null;
        Date destinationUpdatedAt = null;
        Destination destination = mDestination;
        String destinationName = null;
        String destinationCreatedAtJavaLangObjectNullDestinationCreatedAtToString = null;
        String longitudeTextViewTextAndroidStringDoubleToStringDestinationLongitude = null;
        String destinationUpdatedAtJavaLangObjectNullDestinationUpdatedAtToString = null;
        String idTextViewTextAndroidStringIntegerToStringDestinationId = null;
        String latitudeTextViewTextAndroidStringDoubleToStringDestinationLatitude = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null destination every property stays at its default. The id becomes "0",
            // latitude and longitude become "0.0" after safeUnbox turns a null Double into 0, and
            // the other texts are null. Dates use Date.toString only when non-null.
            if (destination != null) {
                // read Destination.createdAt
                destinationCreatedAt = destination.getCreatedAt();
                // read Destination.geoLevel
                destinationGeoLevel = destination.getGeoLevel();
                // read Destination.id
                destinationId = destination.getId();
                // read Destination.greeting
                destinationGreeting = destination.getGreeting();
                // read Destination.longitude
                destinationLongitude = destination.getLongitude();
                // read Destination.name
                destinationName = destination.getName();
                // read Destination.updatedAt
                destinationUpdatedAt = destination.getUpdatedAt();
                // read Destination.latitude
                destinationLatitude = destination.getLatitude();
            }


            // read (Destination.createdAt) != (null) ? (Destination.createdAt).toString() : null
            destinationCreatedAtJavaLangObjectNullDestinationCreatedAtToString = ((destinationCreatedAt) != (null)) ? (destinationCreatedAt.toString()) : (null);
            // read (Destination.id)
            destinationId = safeUnbox(destinationId);
            // read (Destination.longitude)
            destinationLongitude = safeUnbox(destinationLongitude);
            // read (Destination.latitude)
            destinationLatitude = safeUnbox(destinationLatitude);
            // read (Destination.updatedAt) != (null) ? (Destination.updatedAt).toString() : null
            destinationUpdatedAtJavaLangObjectNullDestinationUpdatedAtToString = ((destinationUpdatedAt) != (null)) ? (destinationUpdatedAt.toString()) : (null);


            // read Integer.toString((Destination.id))
            idTextViewTextAndroidStringIntegerToStringDestinationId = Integer.toString(destinationId);
            // read Double.toString((Destination.longitude))
            longitudeTextViewTextAndroidStringDoubleToStringDestinationLongitude = Double.toString(destinationLongitude);
            // read Double.toString((Destination.latitude))
            latitudeTextViewTextAndroidStringDoubleToStringDestinationLatitude = Double.toString(destinationLatitude);
        }
        // Values are all computed first and written afterwards. For example, latitude 48.5 and
        // longitude -3.25 appear as "48.5" and "-3.25" via Double.toString.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.createdAtTextView, destinationCreatedAtJavaLangObjectNullDestinationCreatedAtToString);
            TextViewBindingAdapter.setText(this.geoLevelTextView, destinationGeoLevel);
            TextViewBindingAdapter.setText(this.greetingTextView, destinationGreeting);
            TextViewBindingAdapter.setText(this.idTextView, idTextViewTextAndroidStringIntegerToStringDestinationId);
            TextViewBindingAdapter.setText(this.latitudeTextView, latitudeTextViewTextAndroidStringDoubleToStringDestinationLatitude);
            TextViewBindingAdapter.setText(this.longitudeTextView, longitudeTextViewTextAndroidStringDoubleToStringDestinationLongitude);
            TextViewBindingAdapter.setText(this.nameTextView, destinationName);
            TextViewBindingAdapter.setText(this.updatedAtTextView, destinationUpdatedAtJavaLangObjectNullDestinationUpdatedAtToString);
        }
    }

    /**
     * localFieldCount was passed as 0, so there are no observed fields to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
