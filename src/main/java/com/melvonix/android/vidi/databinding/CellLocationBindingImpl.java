/*
 * Fills the location cell from a Location model: each of the nine text views gets one property as
 * a string, with numbers and dates converted in executeBindings. The constructor gathers 11 views,
 * finding only cellContent by id and the rest by their binding tags, then passes them up, clears
 * those tags and queues a full rebind. setLocation stores the model, marks flag 0 and requests a
 * rebind, while invalidateAll marks flag 1. executeBindings recomputes and writes every text
 * whenever either flag is set. The dirty flags are read and written only under synchronized(this).
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;

public class CellLocationBindingImpl extends CellLocationBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // cellContent is never written by a binding, so it is found by id at slot 10. Slots 0 to 9
        // hold the root and the nine text views, which are found by tag.
        sViewsWithIds.put(R.id.cellContent, 10);
    }

    public CellLocationBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots, with indices 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CellLocationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers follow the layout, not the parameter order: the root is slot 0, idTextView
        // is slot 1, nameTextView is slot 2, and so on. Each cast must keep its own slot.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the mapping tag on every view that was found by tag. cellContent is skipped
        // because it was found by id.
        this.cellBackground.setTag(null);
        this.cityTextView.setTag(null);
        this.countryTextView.setTag(null);
        this.createdAtTextView.setTag(null);
        this.idTextView.setTag(null);
        this.latitudeTextView.setTag(null);
        this.longitudeTextView.setTag(null);
        this.nameTextView.setTag(null);
        this.stateTextView.setTag(null);
        this.updatedAtTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 belongs to no model, yet setting it alone still passes the 0x3 test in
                // executeBindings and rebinds all nine texts.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.location is accepted. The cast throws ClassCastException if a non-null value is
        // not a Location.
        if (BR.location == variableId) {
            setLocation((com.melvonix.android.vidi.data.model.Location) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setLocation(@Nullable com.melvonix.android.vidi.data.model.Location Location) {
        // Stores the model first and then sets flag 0 inside the lock, so the rebind that flag
        // triggers reads the new model.
        this.mLocation = Location;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.location);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, because 0 local fields were registered.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the flags and resets them under the lock. A setLocation that
            // runs during this pass raises a new flag and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melvonix.android.vidi.data.model.Location location = mLocation;

        java.lang.String createdAtString = null;
        java.lang.String locationState = null;
        java.lang.String locationCountry = null;
        java.lang.Double locationLongitude = null;
        java.util.Date locationCreatedAt = null;
        int locationId = 0;
        java.lang.Double locationLatitude = null;
        java.lang.String locationName = null;
        java.util.Date locationUpdatedAt = null;
        java.lang.String longitudeString = null;
        java.lang.String idString = null;
        java.lang.Integer locationIdInteger = null;
        double doubleValueOfLongitude = 0.0;
        double doubleValueOfLatitude = 0.0;
        java.lang.String locationCity = null;
        java.lang.String latitudeString = null;
        java.lang.String updatedAtString = null;

        // Flag 0 and flag 1 lead to the same full recomputation. For example, after invalidateAll
        // the flags are 0x2, and 0x2 & 0x3 = 2, which is non-zero.
        if ((dirtyFlags & 0x3L) != 0) {

                // A null location leaves every local at its default. The id then shows as "0", and
                // because safeUnbox turns a null Double into 0.0, each coordinate shows as "0.0".
                // A present latitude of 12.5 shows as "12.5".
                if (location != null) {
                    // read location.longitude
                    locationLongitude = location.getLongitude();
                    // read location.createdAt
                    locationCreatedAt = location.getCreatedAt();
                    // read location.state
                    locationState = location.getState();
                    // read location.id
                    locationId = location.getId();
                    // read location.latitude
                    locationLatitude = location.getLatitude();
                    // read location.name
                    locationName = location.getName();
                    // read location.updatedAt
                    locationUpdatedAt = location.getUpdatedAt();
                    // read location.country
                    locationCountry = location.getCountry();
                    // read location.city
                    locationCity = location.getCity();
                }


                // read safeUnbox(location.longitude)
                doubleValueOfLongitude = ViewDataBinding.safeUnbox(locationLongitude);
                // read safeUnbox(location.id)
                locationIdInteger = locationId;
                // read safeUnbox(location.latitude)
                doubleValueOfLatitude = ViewDataBinding.safeUnbox(locationLatitude);
                // A date is converted only when it is present. A null createdAt or updatedAt
                // leaves its text null, while a present date is shown in Date.toString's default
                // format for the JVM's default time zone.
                if(locationCreatedAt != null) {
                    // read location.createdAt.toString()
                    createdAtString = locationCreatedAt.toString();
                }
                if(locationUpdatedAt != null) {
                    // read location.updatedAt.toString()
                    updatedAtString = locationUpdatedAt.toString();
                }


                // read Double.toString(safeUnbox(location.longitude))
                longitudeString = java.lang.Double.toString(doubleValueOfLongitude);
                // read Integer.toString(safeUnbox(location.id))
                idString = java.lang.Integer.toString(locationIdInteger);
                // read Double.toString(safeUnbox(location.latitude))
                latitudeString = java.lang.Double.toString(doubleValueOfLatitude);
        }
        // Uses the same mask as the computation above, so views are written only on a pass that
        // recomputed their values.
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, and
            // a null text empties it.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityTextView, locationCity);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countryTextView, locationCountry);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.createdAtTextView, createdAtString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.idTextView, idString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.latitudeTextView, latitudeString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.longitudeTextView, longitudeString);
            // Name, state, city and country are passed through unchanged, and may be null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameTextView, locationName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.stateTextView, locationState);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.updatedAtTextView, updatedAtString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): location
        flag 1 (0x2L): null
    flag mapping end*/
}
