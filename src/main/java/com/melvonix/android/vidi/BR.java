/*
 * Integer ids for the bindable properties used by this module's data bindings; InnerBrLookup in
 * DataBinderMapperImpl maps each of these values back to the same name as a string.
 */
package com.melvonix.android.vidi;

public class BR {
    /**
     * _all takes 0, a value that none of the named properties below uses.
     */
    public static final int _all = 0;
    public static final int ageBand = 12;
    public static final int categoryVidi = 13;
    public static final int description = 3;
    public static final int destination = 2;
    public static final int exclusionText = 1;
    public static final int imageFile = 9;
    public static final int inclusionText = 8;
    public static final int location = 11;
    public static final int offer = 7;
    public static final int title = 5;
    public static final int userProfile = 6;
    public static final int variant = 10;
    public static final int video = 4;
}
