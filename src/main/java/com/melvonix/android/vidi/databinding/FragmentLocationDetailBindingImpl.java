/*
 * Fills a location detail layout from a Location. setLocation records the value and sets dirty bit
 * 0x1, and invalidateAll sets bit 0x2. Either one leads to executeBindings, which turns the
 * Location's fields into strings and writes them into nine TextViews. The constructor maps the
 * view tree into a 15-slot array, hands the slots to the parent, and ends with invalidateAll so
 * the views are bound once even before any Location arrives. Every method reads and writes the
 * dirty-flag word under the object's lock.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;

public class FragmentLocationDetailBindingImpl extends FragmentLocationDetailBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only slots 10 to 14 are found by id. Slots 1 to 9 and the root at 0 are not listed here,
        // and those are the views whose tags the constructor clears afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.carouselViewGroup, 10);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.carouselViewPager, 11);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.pageIndicator, 12);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.showVideosButton, 13);
        sViewsWithIds.put(com.melvonix.android.vidi.R.id.showLocationOffersButton, 14);
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.support.v4.widget.NestedScrollView mboundView0;

    public FragmentLocationDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 15 slots are index 0 for the NestedScrollView root, 1 to 9 for the TextViews and 10
        // to 14 for the id-listed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentLocationDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: for example, cityTextView comes from slot 7 and
        // idTextView from slot 1. Any change to the slot numbering must be mirrored in these
        // casts.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[10]
            , (android.support.v4.view.ViewPager) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (com.pixelcan.inkpageindicator.InkPageIndicator) bindings[12]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the leftover tags on the bound TextViews and the root, then setRootTag leaves
        // only the root pointing at this binding.
        this.cityTextView.setTag(null);
        this.countryTextView.setTag(null);
        this.createdAtTextView.setTag(null);
        this.idTextView.setTag(null);
        this.latitudeTextView.setTag(null);
        this.longitudeTextView.setTag(null);
        this.mboundView0 = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.nameTextView.setTag(null);
        this.stateTextView.setTag(null);
        this.updatedAtTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR, so a pending 0x1 is replaced. Bit 0x2 alone still
                // passes the 0x3 mask in executeBindings, so no refresh is lost.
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
        // Any other id returns false. Passing an object that is not a Location fails the cast.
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
        this.mLocation = Location;
        synchronized(this) {
            // Set under the lock so the bit cannot be lost while executeBindings is reading and
            // clearing the word.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding's location property about the change, and requestRebind
        // then schedules executeBindings.
        notifyPropertyChanged(BR.location);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen together under the lock. A setter that runs during this pass
        // sets its bit again and causes the next pass, instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These are the defaults when location is null: strings and Dates stay null, the Doubles
        // stay null and id stays 0.
        java.lang.String locationLongitudeLocationLongitude = null;
        java.lang.String locationState = null;
        int locationId = 0;
        java.lang.String locationIdLocationId = null;
        java.lang.String locationCreatedAtLocationCreatedAt = null;
        java.util.Date locationUpdatedAt = null;
        java.lang.Double locationLongitude = null;
        java.lang.String locationLatitudeLocationLatitude = null;
        java.util.Date locationCreatedAt = null;
        java.lang.String locationName = null;
        java.lang.Double locationLatitude = null;
        java.lang.String locationUpdatedAtLocationUpdatedAt = null;
        com.melvonix.android.vidi.data.model.Location location = mLocation;
        java.lang.String locationCountry = null;
        java.lang.String locationCity = null;

        // The 0x3 mask covers both the setLocation bit and the invalidateAll bit, so either one
        // refreshes every text. With a snapshot of 0, no view is touched.
        if ((dirtyFlags & 0x3L) != 0) {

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

                // read location.id as text
                locationIdLocationId = java.lang.Integer.toString(locationId);
                // read location.createdAt as text, null when missing
                locationCreatedAtLocationCreatedAt = (locationCreatedAt) != null ? locationCreatedAt.toString() : null;
                // read location.updatedAt as text, null when missing
                locationUpdatedAtLocationUpdatedAt = (locationUpdatedAt) != null ? locationUpdatedAt.toString() : null;
                // read Double.toString(safeUnbox(location.longitude)), 0 when missing
                locationLongitudeLocationLongitude = java.lang.Double.toString(android.databinding.ViewDataBinding.safeUnbox(locationLongitude));
                // read Double.toString(safeUnbox(location.latitude)), 0 when missing
                locationLatitudeLocationLatitude = java.lang.Double.toString(android.databinding.ViewDataBinding.safeUnbox(locationLatitude));
        }
        // Same mask as the block above, so the views are written only on passes that computed
        // fresh strings.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null location, the city, country, name, state and both date views get null,
            // id shows 0, and latitude and longitude show 0.0. A latitude of 48.2 shows as 48.2.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityTextView, locationCity);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countryTextView, locationCountry);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.createdAtTextView, locationCreatedAtLocationCreatedAt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.idTextView, locationIdLocationId);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.latitudeTextView, locationLatitudeLocationLatitude);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.longitudeTextView, locationLongitudeLocationLongitude);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameTextView, locationName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.stateTextView, locationState);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.updatedAtTextView, locationUpdatedAtLocationUpdatedAt);
        }
    }
}
