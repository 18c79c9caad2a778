/*
 * Turns inflated layout roots into their generated binding classes for this module. A view's
 * layout resource id is first reduced to a small local number through INTERNAL_LAYOUT_ID_LOOKUP.
 * That number picks a switch case, which then checks the root view's tag string before building
 * the binding. Two holder classes give the reverse lookups: layout tag string to resource id, and
 * property id to property name. collectDependencies names two further mappers from other modules.
 */
package com.melvonix.android.vidi;

import com.melvonix.android.vidi.databinding.CellCategoryVidiBindingImpl;
import com.melvonix.android.vidi.databinding.CellDestinationBindingImpl;
import com.melvonix.android.vidi.databinding.CellEdtiableAgeBandBindingImpl;
import com.melvonix.android.vidi.databinding.CellImageFileBindingImpl;
import com.melvonix.android.vidi.databinding.CellLocationBindingImpl;
import com.melvonix.android.vidi.databinding.CellOfferExpandPartitionDetailsBindingImpl;
import com.melvonix.android.vidi.databinding.CellOfferExpandTextDetailsBindingImpl;
import com.melvonix.android.vidi.databinding.CellOfferKeyDetailsBindingImpl;
import com.melvonix.android.vidi.databinding.CellSettingsBindingImpl;
import com.melvonix.android.vidi.databinding.CellVariantBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentLocationDetailBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentOfferDetailBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentSettingsListBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentUserProfileDetailBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentUserProfileVideoBindingImpl;
import com.melvonix.android.vidi.databinding.FragmentVideoDetailBindingImpl;

/**
 * Every lookup table here is filled in static initializers and never written again afterwards, so
 * the class keeps no per-instance state.
 */
public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {

  /**
   * Local layout numbers run densely from 1 to 16 to feed the switch in getDataBinder. 0 is left
   * unused because SparseIntArray.get returns 0 for a missing key, which is how unknown layouts
   * are told apart.
   */
  private static final int LAYOUT_CELLCATEGORYVIDI = 1;

  private static final int LAYOUT_CELLDESTINATION = 2;

  private static final int LAYOUT_CELLEDTIABLEAGEBAND = 3;

  private static final int LAYOUT_CELLIMAGEFILE = 4;

  private static final int LAYOUT_CELLLOCATION = 5;

  private static final int LAYOUT_CELLOFFEREXPANDPARTITIONDETAILS = 6;

  private static final int LAYOUT_CELLOFFEREXPANDTEXTDETAILS = 7;

  private static final int LAYOUT_CELLOFFERKEYDETAILS = 8;

  private static final int LAYOUT_CELLSETTINGS = 9;

  private static final int LAYOUT_CELLVARIANT = 10;

  private static final int LAYOUT_FRAGMENTLOCATIONDETAIL = 11;

  private static final int LAYOUT_FRAGMENTOFFERDETAIL = 12;

  private static final int LAYOUT_FRAGMENTSETTINGSLIST = 13;

  private static final int LAYOUT_FRAGMENTUSERPROFILEDETAIL = 14;

  private static final int LAYOUT_FRAGMENTUSERPROFILEVIDEO = 15;

  private static final int LAYOUT_FRAGMENTVIDEODETAIL = 16;

  /**
   * Maps an R.layout resource id to the local number above. Its capacity of 16 matches the sixteen
   * put calls below.
   */
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(16);

  static {
    // Each layout that has a binding class gets exactly one entry here; a layout left out would
    // make getDataBinder return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_category_vidi, LAYOUT_CELLCATEGORYVIDI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_destination, LAYOUT_CELLDESTINATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_edtiable_age_band, LAYOUT_CELLEDTIABLEAGEBAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_image_file, LAYOUT_CELLIMAGEFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_location, LAYOUT_CELLLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_offer_expand_partition_details, LAYOUT_CELLOFFEREXPANDPARTITIONDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_offer_expand_text_details, LAYOUT_CELLOFFEREXPANDTEXTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_offer_key_details, LAYOUT_CELLOFFERKEYDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_settings, LAYOUT_CELLSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.cell_variant, LAYOUT_CELLVARIANT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_location_detail, LAYOUT_FRAGMENTLOCATIONDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_offer_detail, LAYOUT_FRAGMENTOFFERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_settings_list, LAYOUT_FRAGMENTSETTINGSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_user_profile_detail, LAYOUT_FRAGMENTUSERPROFILEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_user_profile_video, LAYOUT_FRAGMENTUSERPROFILEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.melvonix.android.vidi.R.layout.fragment_video_detail, LAYOUT_FRAGMENTVIDEODETAIL);
  }

  /**
   * Builds the binding for a single root view. An unknown layoutId gives null. A known layout
   * whose root has no tag throws RuntimeException, and one whose tag does not match throws
   * IllegalArgumentException. Only an exact tag match returns a new binding built on the given
   * component and view.
   */
  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    // A layoutId missing from the table yields 0, so the check below skips it and the method falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views from unrelated layouts never reach the
      // null-tag exception.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact string "layout/<layout name>_0", the same strings that
      // InnerLayoutIdLookup uses as keys. For example, a view inflated from cell_variant and
      // tagged "layout/cell_variant_0" yields a CellVariantBindingImpl, while any other tag on
      // that layout throws.
      switch(localizedLayoutId) {
        case  LAYOUT_CELLCATEGORYVIDI: {
          if ("layout/cell_category_vidi_0".equals(tag)) {
            return new CellCategoryVidiBindingImpl(component, view);
          }
          // The message includes the tag that was actually received, so a mismatch between a
          // layout and its tag can be seen in the exception text.
          throw new IllegalArgumentException("The tag for cell_category_vidi is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLDESTINATION: {
          if ("layout/cell_destination_0".equals(tag)) {
            return new CellDestinationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_destination is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLEDTIABLEAGEBAND: {
          if ("layout/cell_edtiable_age_band_0".equals(tag)) {
            return new CellEdtiableAgeBandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_edtiable_age_band is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLIMAGEFILE: {
          if ("layout/cell_image_file_0".equals(tag)) {
            return new CellImageFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_image_file is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLLOCATION: {
          if ("layout/cell_location_0".equals(tag)) {
            return new CellLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_location is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLOFFEREXPANDPARTITIONDETAILS: {
          if ("layout/cell_offer_expand_partition_details_0".equals(tag)) {
            return new CellOfferExpandPartitionDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_offer_expand_partition_details is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLOFFEREXPANDTEXTDETAILS: {
          if ("layout/cell_offer_expand_text_details_0".equals(tag)) {
            return new CellOfferExpandTextDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_offer_expand_text_details is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLOFFERKEYDETAILS: {
          if ("layout/cell_offer_key_details_0".equals(tag)) {
            return new CellOfferKeyDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_offer_key_details is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLSETTINGS: {
          if ("layout/cell_settings_0".equals(tag)) {
            return new CellSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLVARIANT: {
          if ("layout/cell_variant_0".equals(tag)) {
            return new CellVariantBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_variant is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOCATIONDETAIL: {
          if ("layout/fragment_location_detail_0".equals(tag)) {
            return new FragmentLocationDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_location_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOFFERDETAIL: {
          if ("layout/fragment_offer_detail_0".equals(tag)) {
            return new FragmentOfferDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_offer_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGSLIST: {
          if ("layout/fragment_settings_list_0".equals(tag)) {
            return new FragmentSettingsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERPROFILEDETAIL: {
          if ("layout/fragment_user_profile_detail_0".equals(tag)) {
            return new FragmentUserProfileDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_profile_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERPROFILEVIDEO: {
          if ("layout/fragment_user_profile_video_0".equals(tag)) {
            return new FragmentUserProfileVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_profile_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEODETAIL: {
          if ("layout/fragment_video_detail_0".equals(tag)) {
            return new FragmentVideoDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_detail is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown; every known local number either returns a
    // binding or throws inside its case.
    return null;
  }

  /**
   * Variant that takes several root views. A null or empty array returns null. For a known layout,
   * only views[0] is checked for a tag and a missing tag throws. No layout here has a case for
   * this variant, so every call that does not throw returns null.
   */
  @Override
  public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other elements of the array are never looked at.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout id. For example,
   * "layout/cell_settings_0" gives R.layout.cell_settings. Both a null tag and an unknown tag give
   * 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The tag map's holder class is first loaded here, on the first call to this method, as Java
    // does for a nested class on first use.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing; unboxing a missing entry directly would throw
    // NullPointerException instead of returning 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a BR id, for example 7 gives "offer". An id with no entry gives
   * null, because SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on each call, holding the base adapters mapper first and then the framework
   * module's mapper. Its capacity of 2 matches the two add calls.
   */
  @Override
  public java.util.List<android.databinding.DataBinderMapper> collectDependencies() {
    java.util.ArrayList<android.databinding.DataBinderMapper> result = new java.util.ArrayList<android.databinding.DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.melvonix.android.framework.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table apart from the outer class, so it is built only when
   * convertBrIdToString first needs it. Its keys and names must stay the same as the constants in
   * BR.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(15);

    static {
      // Keys run from 0 to 13, each paired with the BR field that has that value.
      sKeys.put(0, "_all");
      sKeys.put(1, "exclusionText");
      sKeys.put(2, "destination");
      sKeys.put(3, "description");
      sKeys.put(4, "video");
      sKeys.put(5, "title");
      sKeys.put(6, "userProfile");
      sKeys.put(7, "offer");
      sKeys.put(8, "inclusionText");
      sKeys.put(9, "imageFile");
      sKeys.put(10, "variant");
      sKeys.put(11, "location");
      sKeys.put(12, "ageBand");
      sKeys.put(13, "categoryVidi");
    }
  }

  /**
   * Tag-to-layout-id table that getLayoutId reads; it is the reverse of the tag checks in
   * getDataBinder. Each key must match its switch case string character for character, or
   * getLayoutId and getDataBinder will disagree about the same view.
   */
  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(16);

    static {
      // Every key follows the pattern "layout/<layout name>_0", and its value is the R.layout id
      // of that same layout.
      sKeys.put("layout/cell_category_vidi_0", com.melvonix.android.vidi.R.layout.cell_category_vidi);
      sKeys.put("layout/cell_destination_0", com.melvonix.android.vidi.R.layout.cell_destination);
      sKeys.put("layout/cell_edtiable_age_band_0", com.melvonix.android.vidi.R.layout.cell_edtiable_age_band);
      sKeys.put("layout/cell_image_file_0", com.melvonix.android.vidi.R.layout.cell_image_file);
      sKeys.put("layout/cell_location_0", com.melvonix.android.vidi.R.layout.cell_location);
      sKeys.put("layout/cell_offer_expand_partition_details_0", com.melvonix.android.vidi.R.layout.cell_offer_expand_partition_details);
      sKeys.put("layout/cell_offer_expand_text_details_0", com.melvonix.android.vidi.R.layout.cell_offer_expand_text_details);
      sKeys.put("layout/cell_offer_key_details_0", com.melvonix.android.vidi.R.layout.cell_offer_key_details);
      sKeys.put("layout/cell_settings_0", com.melvonix.android.vidi.R.layout.cell_settings);
      sKeys.put("layout/cell_variant_0", com.melvonix.android.vidi.R.layout.cell_variant);
      sKeys.put("layout/fragment_location_detail_0", com.melvonix.android.vidi.R.layout.fragment_location_detail);
      sKeys.put("layout/fragment_offer_detail_0", com.melvonix.android.vidi.R.layout.fragment_offer_detail);
      sKeys.put("layout/fragment_settings_list_0", com.melvonix.android.vidi.R.layout.fragment_settings_list);
      sKeys.put("layout/fragment_user_profile_detail_0", com.melvonix.android.vidi.R.layout.fragment_user_profile_detail);
      sKeys.put("layout/fragment_user_profile_video_0", com.melvonix.android.vidi.R.layout.fragment_user_profile_video);
      sKeys.put("layout/fragment_video_detail_0", com.melvonix.android.vidi.R.layout.fragment_video_detail);
    }
  }
}
