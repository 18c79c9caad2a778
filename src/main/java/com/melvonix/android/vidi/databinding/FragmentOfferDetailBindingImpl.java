/*
 * Binds one Offer to the offer-detail screen, showing its title, summary, prices and up to nine
 * detail sections, each hidden when its text is null or empty. setOffer stores the offer and marks
 * it dirty. A later executeBindings pass reads the offer's getters, works out each section's
 * visibility, and hands the texts to nine included cell bindings and four direct text views. The
 * static tables give every view and included layout a slot index, and the constructor casts those
 * slots into typed fields. One long of dirty flags, always changed under synchronized(this), is
 * shared by the setters, the child-change callbacks and executeBindings: bits 0x1 to 0x100 stand
 * for the nine child bindings, 0x200 for the offer, and 0x400 for a full refresh.
 */
package com.melvonix.android.vidi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;

/**
 * Child bindings live in superclass fields. This class adds only the five container and text views
 * that have no id of their own, plus the dirty-flag logic.
 */
public class FragmentOfferDetailBindingImpl extends FragmentOfferDetailBinding  {

    /**
     * Tells mapBindings which slots hold included layouts rather than plain views, so it builds
     * child binding objects for them.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indices, so views that carry an id land at a fixed position in the
     * bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 27 must match the slot count passed to mapBindings, which uses indices 0 to 26.
        // Raising any slot index above 26 needs both numbers changed.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(27);
        // The container in slot 4 includes four key-detail cells at slots 7 to 10. The tag, slot
        // and layout arrays are parallel, matched by position, so entry 2 of each array describes
        // the cell in slot 9.
        sIncludes.setIncludes(4,
            new String[] {"cell_offer_key_details", "cell_offer_key_details", "cell_offer_key_details", "cell_offer_key_details"},
            new int[] {7, 8, 9, 10},
            new int[] {R.layout.cell_offer_key_details, R.layout.cell_offer_key_details, R.layout.cell_offer_key_details, R.layout.cell_offer_key_details});
        // The container in slot 1 includes five expandable cells at slots 11 to 15. Only slot 13,
        // the third entry, uses the partition layout, and the constructor casts it to the
        // partition binding type to match.
        sIncludes.setIncludes(1,
            new String[] {"cell_offer_expand_text_details", "cell_offer_expand_text_details", "cell_offer_expand_partition_details", "cell_offer_expand_text_details", "cell_offer_expand_text_details"},
            new int[] {11, 12, 13, 14, 15},
            new int[] {R.layout.cell_offer_expand_text_details, R.layout.cell_offer_expand_text_details, R.layout.cell_offer_expand_partition_details, R.layout.cell_offer_expand_text_details, R.layout.cell_offer_expand_text_details});
        // These ids take slots 16 to 26, after the included cells. The constructor's casts read
        // views from exactly these indices.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.facebook.R.id.scrollView, 16);
        sViewsWithIds.put(co.vidi.android.R.id.topViewGroup, 17);
        sViewsWithIds.put(co.vidi.android.R.id.headerImageView, 18);
        sViewsWithIds.put(co.vidi.android.R.id.debugViewGroup, 19);
        sViewsWithIds.put(co.vidi.android.R.id.debugOfferTextView, 20);
        sViewsWithIds.put(co.vidi.android.R.id.debugVariantTextView, 21);
        sViewsWithIds.put(co.vidi.android.R.id.debugBookingQuestionTextView, 22);
        sViewsWithIds.put(co.vidi.android.R.id.keyDetailsBorder, 23);
        sViewsWithIds.put(co.vidi.android.R.id.bookNowButton, 24);
        sViewsWithIds.put(co.vidi.android.R.id.createOrderProgressView, 25);
        sViewsWithIds.put(co.vidi.android.R.id.loadingFadeAnimationView, 26);
    }
    /**
     * Slot 0 is the layout root. It is kept only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Slot 1 is the container for the five expandable cells.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Slot 2 receives the offer title in executeBindings.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Slot 3 receives the offer summary in executeBindings.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Slot 4 is the container for the four key-detail cells.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView4;

    /**
     * mapBindings walks the root view once. It fills a 27-element array with views and child
     * bindings at the slot indices declared in the static tables, and the private constructor then
     * reads that array.
     */
    public FragmentOfferDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * The 9 passed up is the number of observed local fields, one per child binding, matching
     * onFieldChange cases 0 to 8. The cast order must follow the superclass constructor's
     * parameter order: the first argument is slot 14, the second is slot 24, and so on. A mismatch
     * would fail with ClassCastException or wire the wrong view to a field.
     */
    private FragmentOfferDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 9
            , (com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) bindings[14]
            , (android.widget.Button) bindings[24]
            , (com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) bindings[8]
            , (com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) bindings[7]
            , (android.widget.ProgressBar) bindings[25]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) bindings[12]
            , (com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) bindings[15]
            , (com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) bindings[9]
            , (android.widget.ImageView) bindings[18]
            , (com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) bindings[11]
            , (com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBinding) bindings[13]
            , (android.view.View) bindings[23]
            , (com.airbnb.lottie.LottieAnimationView) bindings[26]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ScrollView) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) bindings[10]
            );
        // Each bound view's tag is cleared after lookup, so the markers used to find it do not
        // stay on the view.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        // The price views are slots 5 and 6, reached through superclass fields. Their tags are
        // cleared the same way as the local views.
        this.priceTextView.setTag(null);
        this.valuePriceTextView.setTag(null);
        // Links the root view to this binding, so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // The field starts as all ones, but this call overwrites it with 0x400. The first
        // executeBindings pass therefore reads the offer, which may still be null, and also sets
        // the fixed section titles.
        invalidateAll();
    }

    /**
     * This assigns 0x400 rather than OR-ing it in, which drops any pending child bits. Those bits
     * only matter as a trigger, because executeBindings runs every child on every pass anyway.
     * 0x400 falls inside the 0x600 mask, so one full refresh rebinds the offer fields and the
     * titles.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        // Each child is marked too, so its own views are rebound on the next pass even if its
        // inputs did not change.
        confirmationViewGroup.invalidateAll();
        cancellationViewGroup.invalidateAll();
        durationViewGroup.invalidateAll();
        voucherRequirementsViewGroup.invalidateAll();
        highlightsViewGroup.invalidateAll();
        descriptionViewGroup.invalidateAll();
        inclusionAndExclusionViewGroup.invalidateAll();
        additionalInfoViewGroup.invalidateAll();
        directionsViewGroup.invalidateAll();
        // Schedules executeBindings rather than running it here. Bindings apply on a later pass.
        requestRebind();
    }

    /**
     * Returns true as soon as this binding or any of the nine children has work pending. The local
     * flags are read under the same lock the setters use, so a flag set on another thread is seen.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (confirmationViewGroup.hasPendingBindings()) {
            return true;
        }
        if (cancellationViewGroup.hasPendingBindings()) {
            return true;
        }
        if (durationViewGroup.hasPendingBindings()) {
            return true;
        }
        if (voucherRequirementsViewGroup.hasPendingBindings()) {
            return true;
        }
        if (highlightsViewGroup.hasPendingBindings()) {
            return true;
        }
        if (descriptionViewGroup.hasPendingBindings()) {
            return true;
        }
        if (inclusionAndExclusionViewGroup.hasPendingBindings()) {
            return true;
        }
        if (additionalInfoViewGroup.hasPendingBindings()) {
            return true;
        }
        if (directionsViewGroup.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only BR.offer is accepted, and it returns true. Any other id returns false and leaves state
     * unchanged. A non-null value that is not an Offer throws ClassCastException at the cast,
     * while null is passed through as a null offer.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.offer == variableId) {
            setOffer((com.melvonix.android.vidi.data.model.Offer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference, sets bit 0x200, notifies observers and schedules a rebind. Views
     * change only when executeBindings runs. A null offer makes that pass clear every text and
     * hide every detail section.
     */
    @Override
    public void setOffer(@Nullable com.melvonix.android.vidi.data.model.Offer Offer) {
        this.mOffer = Offer;
        // The offer field is written outside the lock, while the flag bit is set inside it.
        // executeBindings copies the field only after taking the flag snapshot.
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.offer);
        super.requestRebind();
    }

    /**
     * Forwarded to all nine children, so included cells observe the same lifecycle as this
     * binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        confirmationViewGroup.setLifecycleOwner(lifecycleOwner);
        cancellationViewGroup.setLifecycleOwner(lifecycleOwner);
        durationViewGroup.setLifecycleOwner(lifecycleOwner);
        voucherRequirementsViewGroup.setLifecycleOwner(lifecycleOwner);
        highlightsViewGroup.setLifecycleOwner(lifecycleOwner);
        descriptionViewGroup.setLifecycleOwner(lifecycleOwner);
        inclusionAndExclusionViewGroup.setLifecycleOwner(lifecycleOwner);
        additionalInfoViewGroup.setLifecycleOwner(lifecycleOwner);
        directionsViewGroup.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * The local field ids 0 to 8 are the observed-child indices, not the slot indices. Case 0 is
     * the cancellation cell even though that cell sits in slot 8. Any other id returns false and
     * schedules nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCancellationViewGroup((com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) object, fieldId);
            case 1 :
                return onChangeVoucherRequirementsViewGroup((com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) object, fieldId);
            case 2 :
                return onChangeAdditionalInfoViewGroup((com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) object, fieldId);
            case 3 :
                return onChangeDescriptionViewGroup((com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) object, fieldId);
            case 4 :
                return onChangeHighlightsViewGroup((com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) object, fieldId);
            case 5 :
                return onChangeDurationViewGroup((com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) object, fieldId);
            case 6 :
                return onChangeInclusionAndExclusionViewGroup((com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBinding) object, fieldId);
            case 7 :
                return onChangeDirectionsViewGroup((com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding) object, fieldId);
            case 8 :
                return onChangeConfirmationViewGroup((com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 only when the whole child reports a change (BR._all). Returning true lets a
     * rebind be scheduled, while any other field id returns false. The eight handlers below follow
     * the same pattern, with bits 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80 and 0x100 in that order.
     */
    private boolean onChangeCancellationViewGroup(com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding CancellationViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVoucherRequirementsViewGroup(com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding VoucherRequirementsViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAdditionalInfoViewGroup(com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding AdditionalInfoViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewGroup(com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding DescriptionViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHighlightsViewGroup(com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding HighlightsViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDurationViewGroup(com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding DurationViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * The inclusion cell uses the partition binding type, so its cast differs from the other cells
     * even though it has the same flag pattern.
     */
    private boolean onChangeInclusionAndExclusionViewGroup(com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBinding InclusionAndExclusionViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDirectionsViewGroup(com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding DirectionsViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x100 is the highest child bit, just below the offer bit 0x200. No child bit overlaps the
     * 0x600 mask, so a child change alone never re-reads the offer.
     */
    private boolean onChangeConfirmationViewGroup(com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding ConfirmationViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the rebind pass. It snapshots the flags, derives all texts and visibilities from one
     * offer reference, writes them into the cells and direct views, then runs each child's own
     * bindings.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setter that runs during this pass sets fresh
        // bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String offerHighlights = null;
        java.lang.String offerDurationInWords = null;
        java.lang.String offerAdditionalInfo = null;
        java.lang.String offerVoucherRequirements = null;
        com.melvonix.android.vidi.data.model.Money offerPrice = null;
        java.lang.String offerInclusions = null;
        java.lang.String offerValuePriceFormatted = null;
        // The offer is read once into a local, so a setOffer call mid-pass cannot mix fields from
        // two offers.
        com.melvonix.android.vidi.data.model.Offer offer = mOffer;
        java.lang.String offerCancellationType = null;
        java.lang.String offerDepartureInfo = null;
        java.lang.String offerDescription = null;
        java.lang.String offerExclusions = null;
        java.lang.String offerTitle = null;
        com.melvonix.android.vidi.data.model.Money offerValuePrice = null;
        java.lang.String offerSummary = null;
        java.lang.String offerConfirmationType = null;
        java.lang.String offerPriceFormatted = null;
        // The default 0 is View.VISIBLE. These values are only written to views inside the 0x600
        // branches, where every one is reassigned first.
        int offerHighlightsVisibility = 0;
        int offerDurationInWordsVisibility = 0;
        int offerAdditionalInfoVisibility = 0;
        int offerVoucherRequirementsVisibility = 0;
        int offerConfirmationVisibility = 0;
        int offerDirectionsVisibility = 0;
        int offerDescriptionVisibility = 0;
        int offerCancellationVisibility = 0;
        int offerInclusionAndExclusionVisibility = 0;
        int offerValuePriceVisibility = 0;

        // 0x600 is 0x200 (new offer) OR 0x400 (full refresh). A pass with only 0x10, a highlights
        // child change, skips reading the offer entirely.
        if ((dirtyFlags & 0x600L) != 0) {
            // With a null offer every local stays null. Each section then becomes GONE and each
            // text is set to null, clearing the old values.
            if (offer != null) {
                // read offer.highlights
                offerHighlights = offer.getHighlights();
                // read offer.durationInWords
                offerDurationInWords = offer.getDurationInWords();
                // read offer.additionalInfo
                offerAdditionalInfo = offer.getAdditionalInfo();
                // read offer.voucherRequirements
                offerVoucherRequirements = offer.getVoucherRequirements();
                // read offer.inclusions
                offerInclusions = offer.getInclusions();
                // read offer.price
                offerPrice = offer.getPrice();
                // read offer.summary
                offerSummary = offer.getSummary();
                // read offer.confirmationType
                offerConfirmationType = offer.getConfirmationType();
                // read offer.departureInfo
                offerDepartureInfo = offer.getDepartureInfo();
                // read offer.description
                offerDescription = offer.getDescription();
                // read offer.valuePrice
                offerValuePrice = offer.getValuePrice();
                // read offer.exclusions
                offerExclusions = offer.getExclusions();
                // read offer.title
                offerTitle = offer.getTitle();
                // read offer.cancellationType
                offerCancellationType = offer.getCancellationType();
            }

            // read (offer.highlights) == (null) || (offer.highlights).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerHighlightsVisibility = ((offerHighlights == null || offerHighlights.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.durationInWords) == (null) || (offer.durationInWords).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerDurationInWordsVisibility = ((offerDurationInWords == null || offerDurationInWords.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.additionalInfo) == (null) || (offer.additionalInfo).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerAdditionalInfoVisibility = ((offerAdditionalInfo == null || offerAdditionalInfo.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.voucherRequirements) == (null) || (offer.voucherRequirements).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerVoucherRequirementsVisibility = ((offerVoucherRequirements == null || offerVoucherRequirements.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.confirmationType) == (null) || (offer.confirmationType).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerConfirmationVisibility = ((offerConfirmationType == null || offerConfirmationType.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.departureInfo) == (null) || (offer.departureInfo).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerDirectionsVisibility = ((offerDepartureInfo == null || offerDepartureInfo.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.description) == (null) || (offer.description).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerDescriptionVisibility = ((offerDescription == null || offerDescription.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // read (offer.cancellationType) == (null) || (offer.cancellationType).isEmpty() ? (View.GONE) : (View.VISIBLE)
            offerCancellationVisibility = ((offerCancellationType == null || offerCancellationType.isEmpty()) ? (View.GONE) : (View.VISIBLE));
            // hidden when either the inclusions or the exclusions are missing or empty
            offerInclusionAndExclusionVisibility = ((offerInclusions == null || offerInclusions.isEmpty() || offerExclusions == null || offerExclusions.isEmpty()) ? (View.GONE) : (View.VISIBLE));

            // read (offer.price) != (null) ? (offer.price).getFormatted() : (null)
            offerPriceFormatted = ((offerPrice != null) ? (offerPrice.getFormatted()) : (null));
            // read (offer.valuePrice) != (null) ? (offer.valuePrice).getFormatted() : (null)
            offerValuePriceFormatted = ((offerValuePrice != null) ? (offerValuePrice.getFormatted()) : (null));

            // the value price is hidden when it shows the same amount as the price
            offerValuePriceVisibility = ((offerPriceFormatted != null && offerPriceFormatted.equals(offerValuePriceFormatted)) ? (View.GONE) : (View.VISIBLE));
        }

        // Uses the same mask as the read step, so the views are written only when the values above
        // were recomputed. On any other pass the views keep their previous contents.
        if ((dirtyFlags & 0x600L) != 0) {

            // Visibility is set on each cell's root view, so a GONE section takes no space. The
            // text is still passed down even when the section is hidden.
            this.additionalInfoViewGroup.getRoot().setVisibility(offerAdditionalInfoVisibility);
            this.additionalInfoViewGroup.setDescription(offerAdditionalInfo);
            this.cancellationViewGroup.getRoot().setVisibility(offerCancellationVisibility);
            this.cancellationViewGroup.setDescription(offerCancellationType);
            this.confirmationViewGroup.getRoot().setVisibility(offerConfirmationVisibility);
            this.confirmationViewGroup.setDescription(offerConfirmationType);
            this.descriptionViewGroup.getRoot().setVisibility(offerDescriptionVisibility);
            this.descriptionViewGroup.setDescription(offerDescription);
            this.directionsViewGroup.getRoot().setVisibility(offerDirectionsVisibility);
            this.directionsViewGroup.setDescription(offerDepartureInfo);
            this.durationViewGroup.getRoot().setVisibility(offerDurationInWordsVisibility);
            this.durationViewGroup.setDescription(offerDurationInWords);
            this.highlightsViewGroup.getRoot().setVisibility(offerHighlightsVisibility);
            this.highlightsViewGroup.setDescription(offerHighlights);
            // This one section needs both texts. For example, inclusions "Lunch" with exclusions
            // "" gives GONE, and inclusions "Lunch" with exclusions "Drinks" gives VISIBLE.
            this.inclusionAndExclusionViewGroup.getRoot().setVisibility(offerInclusionAndExclusionVisibility);
            this.inclusionAndExclusionViewGroup.setExclusionText(offerExclusions);
            this.inclusionAndExclusionViewGroup.setInclusionText(offerInclusions);
            // Slot 2 shows the title and slot 3 the summary. Both come straight from the offer
            // with no visibility rule.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, offerTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, offerSummary);
            // The prices are the Money values' formatted strings. A missing Money object gives
            // null text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceTextView, offerPriceFormatted);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.valuePriceTextView, offerValuePriceFormatted);
            // The value-price view is hidden only when the formatted price is non-null and equals
            // the formatted value price. For example, "20.00" and "20.00" gives GONE, while
            // "20.00" and "25.00" gives VISIBLE.
            this.valuePriceTextView.setVisibility(offerValuePriceVisibility);
            this.voucherRequirementsViewGroup.getRoot().setVisibility(offerVoucherRequirementsVisibility);
            this.voucherRequirementsViewGroup.setDescription(offerVoucherRequirements);
        }
        // Titles are fixed resource strings, so they are set only on a full refresh (0x400), not
        // on every setOffer. Only five of the cells get a title here; the confirmation,
        // cancellation, duration and voucher cells receive none from this binding.
        if ((dirtyFlags & 0x400L) != 0) {

                // read call additionalInfoViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_additional_info))
                this.additionalInfoViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_additional_info));
                // read call descriptionViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_description))
                this.descriptionViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_description));
                // read call directionsViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_directions))
                this.directionsViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_directions));
                // read call highlightsViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_highlights))
                this.highlightsViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_highlights));
                // read call inclusionAndExclusionViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_inclusion_and_exclusion))
                this.inclusionAndExclusionViewGroup.setTitle(getRoot().getResources().getString(R.string.fragment_offer_detail_title_inclusion_and_exclusion));
        }
        // Children are executed on every pass, whatever the flags say, and only after their inputs
        // were set above. This way new descriptions, visibilities and titles reach their own views
        // in the same pass.
        executeBindingsOn(confirmationViewGroup);
        executeBindingsOn(cancellationViewGroup);
        executeBindingsOn(durationViewGroup);
        executeBindingsOn(voucherRequirementsViewGroup);
        executeBindingsOn(highlightsViewGroup);
        executeBindingsOn(descriptionViewGroup);
        executeBindingsOn(inclusionAndExclusionViewGroup);
        executeBindingsOn(additionalInfoViewGroup);
        executeBindingsOn(directionsViewGroup);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
