/*
 * Assigns each bindable property name a fixed int id: _all is 0 and the others run from 1 to 13.
 * DataBinderMapperImpl.convertBrIdToString turns an id back into its name, but it knows only id 0.
 */
package com.melvonix.android.framework;

public class BR {
  public static final int _all = 0;

  public static final int exclusionText = 1;

  public static final int destination = 2;

  public static final int description = 3;

  public static final int video = 4;

  public static final int title = 5;

  public static final int userProfile = 6;

  public static final int offer = 7;

  public static final int inclusionText = 8;

  public static final int imageFile = 9;

  public static final int variant = 10;

  public static final int location = 11;

  public static final int ageBand = 12;

  public static final int categoryVidi = 13;
}
