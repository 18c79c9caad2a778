/*
 * Holds the widgets of an offer detail layout together with the bindings of the layouts it
 * includes, plus a bindable Offer. Static factories inflate or bind fragment_offer_detail through
 * DataBindingUtil. The protected constructor receives views already mapped by a concrete subclass,
 * stores them, and links each nested binding to this one with setContainedBinding. setOffer is
 * left to the subclass, and getOffer returns whatever was last stored. The factory overloads
 * differ only in parent handling and in which DataBindingComponent they pass, falling back to
 * DataBindingUtil's default component.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class FragmentOfferDetailBinding extends android.databinding.ViewDataBinding {

    /**
     * Fields typed as Cell…Binding are bindings of included layouts, not plain views. Nine of them
     * are declared and each is registered as contained in the constructor. The remaining fields
     * are ordinary widgets that are stored without linking.
     */
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding additionalInfoViewGroup;
    @NonNull
    public final android.widget.Button bookNowButton;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding cancellationViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding confirmationViewGroup;
    @NonNull
    public final android.widget.ProgressBar createOrderProgressView;
    @NonNull
    public final android.widget.TextView debugBookingQuestionTextView;
    @NonNull
    public final android.widget.TextView debugOfferTextView;
    @NonNull
    public final android.widget.TextView debugVariantTextView;
    @NonNull
    public final android.widget.LinearLayout debugViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding descriptionViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding directionsViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding durationViewGroup;
    @NonNull
    public final android.widget.ImageView headerImageView;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding highlightsViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBinding inclusionAndExclusionViewGroup;
    @NonNull
    public final android.view.View keyDetailsBorder;
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView loadingFadeAnimationView;
    @NonNull
    public final android.widget.TextView priceTextView;
    @NonNull
    public final android.widget.ScrollView scrollView;
    @NonNull
    public final android.widget.RelativeLayout topViewGroup;
    @NonNull
    public final android.widget.TextView valuePriceTextView;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding voucherRequirementsViewGroup;
    /**
     * Last Offer stored through the subclass's setOffer, and null until one is set.
     */
    @Bindable
    protected com.melvonix.android.vidi.data.model.Offer mOffer;

    /**
     * The subclass must pass its views in exactly this order. Five parameters share
     * CellOfferKeyDetailsBinding and three share CellOfferExpandTextDetailsBinding, so swapping
     * two of them would compile yet attach the wrong section.
     */
    protected FragmentOfferDetailBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int localFieldCount
        , com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding additionalInfoViewGroup
        , android.widget.Button bookNowButton
        , com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding cancellationViewGroup
        , com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding confirmationViewGroup
        , android.widget.ProgressBar createOrderProgressView
        , android.widget.TextView debugBookingQuestionTextView
        , android.widget.TextView debugOfferTextView
        , android.widget.TextView debugVariantTextView
        , android.widget.LinearLayout debugViewGroup
        , com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding descriptionViewGroup
        , com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding directionsViewGroup
        , com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding durationViewGroup
        , android.widget.ImageView headerImageView
        , com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBinding highlightsViewGroup
        , com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBinding inclusionAndExclusionViewGroup
        , android.view.View keyDetailsBorder
        , com.airbnb.lottie.LottieAnimationView loadingFadeAnimationView
        , android.widget.TextView priceTextView
        , android.widget.ScrollView scrollView
        , android.widget.RelativeLayout topViewGroup
        , android.widget.TextView valuePriceTextView
        , com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBinding voucherRequirementsViewGroup
    ) {
        super(_bindingComponent, _root, localFieldCount);
        this.additionalInfoViewGroup = additionalInfoViewGroup;
        // setContainedBinding makes this binding the parent of the included one, so the nested
        // layout's rebinds are coordinated with this binding's own. Each call comes right after
        // its field is assigned, so the field is set when it is linked.
        setContainedBinding(this.additionalInfoViewGroup);
        this.bookNowButton = bookNowButton;
        this.cancellationViewGroup = cancellationViewGroup;
        setContainedBinding(this.cancellationViewGroup);
        this.confirmationViewGroup = confirmationViewGroup;
        setContainedBinding(this.confirmationViewGroup);
        this.createOrderProgressView = createOrderProgressView;
        this.debugBookingQuestionTextView = debugBookingQuestionTextView;
        this.debugOfferTextView = debugOfferTextView;
        this.debugVariantTextView = debugVariantTextView;
        this.debugViewGroup = debugViewGroup;
        this.descriptionViewGroup = descriptionViewGroup;
        setContainedBinding(this.descriptionViewGroup);
        this.directionsViewGroup = directionsViewGroup;
        setContainedBinding(this.directionsViewGroup);
        this.durationViewGroup = durationViewGroup;
        setContainedBinding(this.durationViewGroup);
        this.headerImageView = headerImageView;
        this.highlightsViewGroup = highlightsViewGroup;
        setContainedBinding(this.highlightsViewGroup);
        this.inclusionAndExclusionViewGroup = inclusionAndExclusionViewGroup;
        setContainedBinding(this.inclusionAndExclusionViewGroup);
        this.keyDetailsBorder = keyDetailsBorder;
        this.loadingFadeAnimationView = loadingFadeAnimationView;
        this.priceTextView = priceTextView;
        this.scrollView = scrollView;
        this.topViewGroup = topViewGroup;
        this.valuePriceTextView = valuePriceTextView;
        this.voucherRequirementsViewGroup = voucherRequirementsViewGroup;
        // Last of the nine registrations. The plain widgets assigned in between need no linking.
        setContainedBinding(this.voucherRequirementsViewGroup);
    }
    /**
     * Abstract, so the subclass decides how the value is stored and when the views are refreshed.
     */
    public abstract void setOffer(@Nullable com.melvonix.android.vidi.data.model.Offer Offer);
    @Nullable
    public com.melvonix.android.vidi.data.model.Offer getOffer() {
        return mOffer;
    }

    @NonNull
    public static FragmentOfferDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOfferDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The type argument only fixes the static return type, so the layout resource must really
        // produce a FragmentOfferDetailBinding.
        return android.databinding.DataBindingUtil.<FragmentOfferDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_offer_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOfferDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Goes to the two-argument overload with the default component, which inflates with no
        // parent and without attaching.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOfferDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A null parent and false attach mean the root gets no layout parameters from a container
        // until it is added somewhere.
        return android.databinding.DataBindingUtil.<FragmentOfferDetailBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_offer_detail, null, false, bindingComponent);
    }
    public static FragmentOfferDetailBinding bind(@NonNull android.view.View view) {
        // Uses the default component. The cast in the two-argument overload assumes the view was
        // inflated from fragment_offer_detail.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOfferDetailBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentOfferDetailBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_offer_detail);
    }
}
