/*
 * Binds a settings layout whose root LinearLayout holds five included copies of the cell_settings
 * layout, each with its own CellSettingsBinding. The constructor maps the root and the five cells
 * into a six-slot array, hands the cells to the superclass and calls invalidateAll. Bit 0x40 is
 * the only own bit tested at bind time, and only invalidateAll sets it; when it is present,
 * executeBindings gives each cell a title from string resources and then runs the children's
 * bindings. Whole-object changes in a child, reported through onFieldChange, set bits 0x1 to 0x10
 * in the shared mDirtyFlags, which is always read and cleared under the instance lock.
 */
package com.melvonix.android.vidi.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.melvonix.android.vidi.BR;
import com.melvonix.android.vidi.R;

public class FragmentSettingsListBindingImpl extends FragmentSettingsListBinding  {

    /**
     * Describes the includes under view 0: five entries, all the same cell layout, which land in
     * binding slots 1 to 5.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Capacity 6 matches the binding array: slot 0 is the root LinearLayout and slots 1 to 5
        // are the included cells.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"cell_settings", "cell_settings", "cell_settings", "cell_settings", "cell_settings"},
            new int[] {1, 2, 3, 4, 5},
            new int[] {R.layout.cell_settings, R.layout.cell_settings, R.layout.cell_settings,
                    R.layout.cell_settings, R.layout.cell_settings});
        // No view is looked up by id, so every mapped view comes from the root or an include.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSettingsListBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns a 6-entry array, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of watched local fields, one per child binding, matching cases 0 to 4 in
        // onFieldChange; the slots are passed in the order 2, 1, 5, 3, 4 to fit the superclass
        // parameters.
        super(bindingComponent, root, 5
            , (com.melvonix.android.vidi.databinding.CellSettingsBinding) bindings[2]
            , (com.melvonix.android.vidi.databinding.CellSettingsBinding) bindings[1]
            , (com.melvonix.android.vidi.databinding.CellSettingsBinding) bindings[5]
            , (com.melvonix.android.vidi.databinding.CellSettingsBinding) bindings[3]
            , (com.melvonix.android.vidi.databinding.CellSettingsBinding) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, now that a direct reference is
        // held.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the library can find it again from that view.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass assigns all five titles.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so only 0x40 is left and any pending child bits are
                // replaced; the children are invalidated directly just below.
                mDirtyFlags = 0x40L;
        }
        editProfileViewGroup.invalidateAll();
        changeCurrencyViewGroup.invalidateAll();
        referFriendViewGroup.invalidateAll();
        termsViewGroup.invalidateAll();
        faqViewGroup.invalidateAll();
        // Schedules executeBindings instead of binding at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding has any dirty bit, or if any of the five cells reports pending
        // work; the checks stop at the first true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (editProfileViewGroup.hasPendingBindings()) {
            return true;
        }
        if (changeCurrencyViewGroup.hasPendingBindings()) {
            return true;
        }
        if (referFriendViewGroup.hasPendingBindings()) {
            return true;
        }
        if (termsViewGroup.hasPendingBindings()) {
            return true;
        }
        if (faqViewGroup.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than BR.title, which tells the caller this layout has no
        // variable with that id.
        boolean variableSet = true;
        // 5 is the id of the "title" variable
        if (BR.title == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        // Only stores the value; no dirty bit is set and no rebind is requested.
        this.mTitle = Title;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each child binding gets the same lifecycle owner as this one.
        super.setLifecycleOwner(lifecycleOwner);
        editProfileViewGroup.setLifecycleOwner(lifecycleOwner);
        changeCurrencyViewGroup.setLifecycleOwner(lifecycleOwner);
        referFriendViewGroup.setLifecycleOwner(lifecycleOwner);
        termsViewGroup.setLifecycleOwner(lifecycleOwner);
        faqViewGroup.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the child's watch slot: 0 edit profile, 1 change currency, 2 terms, 3
        // refer friend, 4 faq; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeEditProfileViewGroup((com.melvonix.android.vidi.databinding.CellSettingsBinding) object, fieldId);
            case 1 :
                return onChangeChangeCurrencyViewGroup((com.melvonix.android.vidi.databinding.CellSettingsBinding) object, fieldId);
            case 2 :
                return onChangeTermsViewGroup((com.melvonix.android.vidi.databinding.CellSettingsBinding) object, fieldId);
            case 3 :
                return onChangeReferFriendViewGroup((com.melvonix.android.vidi.databinding.CellSettingsBinding) object, fieldId);
            case 4 :
                return onChangeFaqViewGroup((com.melvonix.android.vidi.databinding.CellSettingsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEditProfileViewGroup(com.melvonix.android.vidi.databinding.CellSettingsBinding EditProfileViewGroup, int fieldId) {
        // Only a whole-object change in the child (BR._all) sets bit 0x1; a single-property change
        // returns false and leaves the flags alone. The four handlers below follow the same rule
        // with bits 0x2, 0x4, 0x8 and 0x10.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeCurrencyViewGroup(com.melvonix.android.vidi.databinding.CellSettingsBinding ChangeCurrencyViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTermsViewGroup(com.melvonix.android.vidi.databinding.CellSettingsBinding TermsViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeReferFriendViewGroup(com.melvonix.android.vidi.databinding.CellSettingsBinding ReferFriendViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFaqViewGroup(com.melvonix.android.vidi.databinding.CellSettingsBinding FaqViewGroup, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Titles are set only after a full invalidation (0x40); a pass started by a child change
        // (bits 0x1 to 0x10) skips this block and only reruns the children below.
        if ((dirtyFlags & 0x40L) != 0) {
            this.changeCurrencyViewGroup.setTitle(getRoot().getResources().getString(com.melvonix.android.vidi.R.string.fragment_settings_list_title_change_currency));
            this.editProfileViewGroup.setTitle(getRoot().getResources().getString(com.melvonix.android.vidi.R.string.fragment_settings_list_title_edit_profile));
            this.faqViewGroup.setTitle(getRoot().getResources().getString(com.melvonix.android.vidi.R.string.fragment_settings_list_title_faq));
            this.referFriendViewGroup.setTitle(getRoot().getResources().getString(com.melvonix.android.vidi.R.string.fragment_settings_list_title_refer_a_friend));
            this.termsViewGroup.setTitle(getRoot().getResources().getString(com.melvonix.android.vidi.R.string.fragment_settings_list_title_terms_and_conditions));
        }
        // Runs each child's pending bindings now, so titles set above reach the cell views in this
        // same pass.
        executeBindingsOn(editProfileViewGroup);
        executeBindingsOn(changeCurrencyViewGroup);
        executeBindingsOn(referFriendViewGroup);
        executeBindingsOn(termsViewGroup);
        executeBindingsOn(faqViewGroup);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): EditProfileViewGroup
        flag 1 (0x2L): ChangeCurrencyViewGroup
        flag 2 (0x4L): TermsViewGroup
        flag 3 (0x8L): ReferFriendViewGroup
        flag 4 (0x10L): FaqViewGroup
        flag 6 (0x40L): null
    flag mapping end*/
}
