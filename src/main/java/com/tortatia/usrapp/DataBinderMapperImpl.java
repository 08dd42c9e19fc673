/*
 * Maps data-binding layout resources to their generated binding classes. A static table turns each
 * known layout resource id into a small local constant, and getDataBinder uses that constant to
 * check the root view's tag before building the matching binding. getLayoutId runs the reverse
 * lookup, from tag to layout resource. Layouts outside the table yield null, and
 * collectDependencies hands the base adapters mapper to the framework so it is consulted too.
 */
package com.tortatia.usrapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ItemOptionHeaderViewBinding;
import app.databinding.ItemOptionViewBinding;

import freshbytes.sliceeat.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMOPTIONHEADERVIEW = 1;

  private static final int LAYOUT_ITEMOPTIONVIEW = 2;

  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for an absent key, so a
   * result of 0 means the layout is not one of these.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_option_header_view, LAYOUT_ITEMOPTIONHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_option_view, LAYOUT_ITEMOPTIONVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layoutId reads as 0 and falls through to the null return below.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMOPTIONHEADERVIEW: {
          // The tag must equal the one getLayoutId accepts; any other tag on a known layout throws
          // instead of returning null.
          if ("layout/item_option_header_view_0".equals(tag)) {
            return new ItemOptionHeaderViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_option_header_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOPTIONVIEW: {
          if ("layout/item_option_view_0".equals(tag)) {
            return new ItemOptionViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_option_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked, and no multi-view binding exists for either layout, so
    // this path either throws or returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The app's layouts declare no bindable variables, so no BR id is known here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/item_option_header_view_0".equals(tag)) {
      return R.layout.item_option_header_view;
    }
    if ("layout/item_option_view_0".equals(tag)) {
      return R.layout.item_option_view;
    }
    // A result of 0 tells the caller the tag matches none of the layouts known here.
    return 0;
  }
}
