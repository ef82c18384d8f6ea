package androidx.databinding;

/**
 * The mapper that DataBindingUtil instantiates by this name: it merges the app module's mapper, which
 * in turn brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.valtemex.hsing.DataBinderMapperImpl());
  }
}
