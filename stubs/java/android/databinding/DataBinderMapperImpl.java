// Stand-in for the root android.databinding.DataBinderMapperImpl that the build plugin generates per app.
package android.databinding;

/** The mapper DataBindingUtil uses: the module mappers and their dependencies. */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.melvonix.android.vidi.DataBinderMapperImpl());
    }
}
