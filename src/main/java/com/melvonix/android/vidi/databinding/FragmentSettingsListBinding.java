/*
 * Declares the binding for a settings list layout: five included settings cells, each held as its
 * own CellSettingsBinding, and a bindable String title. The constructor stores each cell binding
 * and registers it as contained right away, so the cells are rebound under this binding. Instances
 * come from the inflate and bind factories, which route through DataBindingUtil with
 * fragment_settings_list, while a subclass implements setTitle.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class FragmentSettingsListBinding extends android.databinding.ViewDataBinding {

    /**
     * All five fields share one type, so only the constructor's argument order decides which
     * included cell lands in which field.
     */
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellSettingsBinding changeCurrencyViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellSettingsBinding editProfileViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellSettingsBinding faqViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellSettingsBinding referFriendViewGroup;
    @NonNull
    public final com.melvonix.android.vidi.databinding.CellSettingsBinding termsViewGroup;
    /**
     * Title stored by the subclass's setTitle. It is null until set and getTitle returns it as is.
     */
    @Bindable
    protected java.lang.String mTitle;

    protected FragmentSettingsListBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int localFieldCount
        , com.melvonix.android.vidi.databinding.CellSettingsBinding changeCurrencyViewGroup
        , com.melvonix.android.vidi.databinding.CellSettingsBinding editProfileViewGroup
        , com.melvonix.android.vidi.databinding.CellSettingsBinding faqViewGroup
        , com.melvonix.android.vidi.databinding.CellSettingsBinding referFriendViewGroup
        , com.melvonix.android.vidi.databinding.CellSettingsBinding termsViewGroup
    ) {
        super(_bindingComponent, _root, localFieldCount);
        this.changeCurrencyViewGroup = changeCurrencyViewGroup;
        // Each setContainedBinding follows its assignment, so the field is already non-null when
        // it is registered.
        setContainedBinding(this.changeCurrencyViewGroup);
        this.editProfileViewGroup = editProfileViewGroup;
        setContainedBinding(this.editProfileViewGroup);
        this.faqViewGroup = faqViewGroup;
        setContainedBinding(this.faqViewGroup);
        this.referFriendViewGroup = referFriendViewGroup;
        setContainedBinding(this.referFriendViewGroup);
        this.termsViewGroup = termsViewGroup;
        setContainedBinding(this.termsViewGroup);
    }
    /**
     * Left abstract so the subclass controls how a new title is stored and when the views are
     * refreshed.
     */
    public abstract void setTitle(@Nullable java.lang.String Title);
    @Nullable
    public java.lang.String getTitle() {
        return mTitle;
    }

    @NonNull
    public static FragmentSettingsListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSettingsListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot true the inflated layout is added to root at once, while false only
        // borrows root's layout parameters.
        return android.databinding.DataBindingUtil.<FragmentSettingsListBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_settings_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsListBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentSettingsListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent, so the layout is inflated detached and attributes that need a container are
        // not applied.
        return android.databinding.DataBindingUtil.<FragmentSettingsListBinding>inflate(inflater, com.melvonix.android.vidi.R.layout.fragment_settings_list, null, false, bindingComponent);
    }
    public static FragmentSettingsListBinding bind(@NonNull android.view.View view) {
        // Falls back to the default component before binding.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSettingsListBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast relies on the view belonging to fragment_settings_list, since the base bind
        // picks the binding type from the given layout id.
        return (FragmentSettingsListBinding)bind(bindingComponent, view, com.melvonix.android.vidi.R.layout.fragment_settings_list);
    }
}
