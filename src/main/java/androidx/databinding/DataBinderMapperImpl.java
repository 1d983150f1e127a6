package androidx.databinding;

/**
 * The mapper DataBindingUtil starts from, as data binding's compiler generates it: one mapper per
 * module of the app that is in the build (each brings its own dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welnelin.mishifeng.city.DataBinderMapperImpl());
        addMapper(new com.welnelin.android.browser.DataBinderMapperImpl());
        addMapper(new com.welnelin.mishifeng.map.DataBinderMapperImpl());
        addMapper(new com.welnelin.mishifeng.user.DataBinderMapperImpl());
        addMapper(new com.welnelin.mishifeng.product.DataBinderMapperImpl());
        addMapper(new com.welnelin.mishifeng.publish.DataBinderMapperImpl());
        addMapper(new com.welnelin.mishifeng.search.DataBinderMapperImpl());
    }
}
