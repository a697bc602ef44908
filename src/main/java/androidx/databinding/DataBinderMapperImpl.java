package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil loads: the app module's mapper and, through it, its
 * dependencies' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.meldara.record.DataBinderMapperImpl());
    }
}
