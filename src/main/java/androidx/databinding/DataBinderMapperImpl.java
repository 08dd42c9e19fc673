/*
 * Adds a single mapper in the constructor; the merged base class then looks up the app's layouts
 * in it.
 */
package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil loads by this name (the data-binding compiler
 * would generate it): it hands the app's layouts to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tortatia.usrapp.DataBinderMapperImpl());
    }
}
