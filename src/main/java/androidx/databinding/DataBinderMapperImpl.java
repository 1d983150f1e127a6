/*
 * Root mapper that data binding loads; its constructor adds the generated mapper of the mishifeng
 * module, and lookups are passed on to it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil starts from, as data binding's compiler generates it: the app's own
 * mapper, which lists every module's mapper (each brings its own dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welnelin.mishifeng.DataBinderMapperImpl());
    }
}
