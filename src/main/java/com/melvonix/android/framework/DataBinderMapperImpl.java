/*
 * Turns the root view of an inflated layout into its typed binding object, for eleven layouts.
 * getDataBinder first maps the resource layout id to a small local id through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before building the matching binding class. getLayoutId goes the other
 * way, from a tag string to a resource id, through InnerLayoutIdLookup, so both tables and the
 * switch must list the same layouts. convertBrIdToString names property ids, and
 * collectDependencies returns one further mapper from the base adapters library.
 */
package com.melvonix.android.framework;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.melvonix.android.framework.databinding.AafActivityCountryCodesBindingImpl;
import com.melvonix.android.framework.databinding.AafActivityWebViewBindingImpl;
import com.melvonix.android.framework.databinding.AafCellCountryCodeBindingImpl;
import com.melvonix.android.framework.databinding.AafCellSearchPlaceholderBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentCountryCodesBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentNetworkImageBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentNetworkPhotoBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentNetworkPhotoPagerBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentNetworkVideoBindingImpl;
import com.melvonix.android.framework.databinding.AafFragmentWebViewBindingImpl;
import com.melvonix.android.framework.databinding.ActivityToolbarTemplateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 11 and none is 0, because a SparseIntArray lookup returns 0 for a
   * missing key; getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_AAFACTIVITYCOUNTRYCODES = 1;

  private static final int LAYOUT_AAFACTIVITYWEBVIEW = 2;

  private static final int LAYOUT_AAFCELLCOUNTRYCODE = 3;

  private static final int LAYOUT_AAFCELLSEARCHPLACEHOLDER = 4;

  private static final int LAYOUT_AAFFRAGMENTCOUNTRYCODES = 5;

  private static final int LAYOUT_AAFFRAGMENTNETWORKIMAGE = 6;

  private static final int LAYOUT_AAFFRAGMENTNETWORKPHOTO = 7;

  private static final int LAYOUT_AAFFRAGMENTNETWORKPHOTOPAGER = 8;

  private static final int LAYOUT_AAFFRAGMENTNETWORKVIDEO = 9;

  private static final int LAYOUT_AAFFRAGMENTWEBVIEW = 10;

  private static final int LAYOUT_ACTIVITYTOOLBARTEMPLATE = 11;

  /**
   * Maps resource ids (R.layout values) to the local ids above. Its capacity of 11 matches the
   * eleven entries filled in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each entry here needs a matching case in both getDataBinder switches, where one applies, and
    // a matching tag entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__activity_country_codes, LAYOUT_AAFACTIVITYCOUNTRYCODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__activity_web_view, LAYOUT_AAFACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__cell_country_code, LAYOUT_AAFCELLCOUNTRYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__cell_search_placeholder, LAYOUT_AAFCELLSEARCHPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_country_codes, LAYOUT_AAFFRAGMENTCOUNTRYCODES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_network_image, LAYOUT_AAFFRAGMENTNETWORKIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_network_photo, LAYOUT_AAFFRAGMENTNETWORKPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_network_photo_pager, LAYOUT_AAFFRAGMENTNETWORKPHOTOPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_network_video, LAYOUT_AAFFRAGMENTNETWORKVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aaf__fragment_web_view, LAYOUT_AAFFRAGMENTWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_toolbar_template, LAYOUT_ACTIVITYTOOLBARTEMPLATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Yields 0 for any resource id not put into the table, such as a layout from another module.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip the tag check entirely and fall through to the null return.
    if(localizedLayoutId > 0) {
      // The root view must carry a tag naming its layout. A known layout with no tag fails at once
      // rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AAFACTIVITYCOUNTRYCODES: {
          // For example, aaf__activity_country_codes with tag
          // "layout/aaf__activity_country_codes_0" yields an AafActivityCountryCodesBindingImpl.
          // Any other tag, even one naming a different known layout, raises
          // IllegalArgumentException that quotes the received tag.
          if("layout/aaf__activity_country_codes_0".equals(tag)) {
            return new AafActivityCountryCodesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__activity_country_codes is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFACTIVITYWEBVIEW: {
          if("layout/aaf__activity_web_view_0".equals(tag)) {
            return new AafActivityWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__activity_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFCELLCOUNTRYCODE: {
          if("layout/aaf__cell_country_code_0".equals(tag)) {
            return new AafCellCountryCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__cell_country_code is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFCELLSEARCHPLACEHOLDER: {
          if("layout/aaf__cell_search_placeholder_0".equals(tag)) {
            return new AafCellSearchPlaceholderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__cell_search_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTCOUNTRYCODES: {
          if("layout/aaf__fragment_country_codes_0".equals(tag)) {
            return new AafFragmentCountryCodesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_country_codes is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTNETWORKIMAGE: {
          if("layout/aaf__fragment_network_image_0".equals(tag)) {
            return new AafFragmentNetworkImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_network_image is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTNETWORKPHOTO: {
          if("layout/aaf__fragment_network_photo_0".equals(tag)) {
            return new AafFragmentNetworkPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_network_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTNETWORKPHOTOPAGER: {
          if("layout/aaf__fragment_network_photo_pager_0".equals(tag)) {
            return new AafFragmentNetworkPhotoPagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_network_photo_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTNETWORKVIDEO: {
          if("layout/aaf__fragment_network_video_0".equals(tag)) {
            return new AafFragmentNetworkVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_network_video is invalid. Received: " + tag);
        }
        case  LAYOUT_AAFFRAGMENTWEBVIEW: {
          if("layout/aaf__fragment_web_view_0".equals(tag)) {
            return new AafFragmentWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aaf__fragment_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTOOLBARTEMPLATE: {
          if("layout/activity_toolbar_template_0".equals(tag)) {
            return new ActivityToolbarTemplateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_toolbar_template is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Variant for layouts whose binding spans several root views; views[0] supplies the tag that is
   * checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a case in this switch, so a known layout with a tagged first view still
      // ends at the null return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder. For example, "layout/aaf__fragment_web_view_0"
   * gives R.layout.aaf__fragment_web_view, while a null or unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes only when an entry exists; an absent key yields 0 instead of a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class. Its static block runs only on first access to sKeys, so the table is
   * built lazily, once, with class-initialization thread safety.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 2 is only an initial size; the array holds one entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-resource-id table that getLayoutId reads. Its keys are the same strings
   * getDataBinder compares against, so a layout renamed in one place must change in both.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/aaf__activity_country_codes_0", R.layout.aaf__activity_country_codes);
      sKeys.put("layout/aaf__activity_web_view_0", R.layout.aaf__activity_web_view);
      sKeys.put("layout/aaf__cell_country_code_0", R.layout.aaf__cell_country_code);
      sKeys.put("layout/aaf__cell_search_placeholder_0", R.layout.aaf__cell_search_placeholder);
      sKeys.put("layout/aaf__fragment_country_codes_0", R.layout.aaf__fragment_country_codes);
      sKeys.put("layout/aaf__fragment_network_image_0", R.layout.aaf__fragment_network_image);
      sKeys.put("layout/aaf__fragment_network_photo_0", R.layout.aaf__fragment_network_photo);
      sKeys.put("layout/aaf__fragment_network_photo_pager_0", R.layout.aaf__fragment_network_photo_pager);
      sKeys.put("layout/aaf__fragment_network_video_0", R.layout.aaf__fragment_network_video);
      sKeys.put("layout/aaf__fragment_web_view_0", R.layout.aaf__fragment_web_view);
      sKeys.put("layout/activity_toolbar_template_0", R.layout.activity_toolbar_template);
    }
  }
}
