/*
 * Resolves data-binding classes for the five layouts of this module. A layout resource id is first
 * mapped to a local constant, and the root view's tag is checked before the matching binding is
 * built. It also answers reverse lookups from tag to layout id and from variable id to name. It
 * lists the mappers of the other modules, so that they can resolve layouts not known here.
 */
package com.meldara.record;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.databinding.ActivityCameraCardBindingImpl;
import com.meldara.record.databinding.ActivityCertificateNewBindingImpl;
import com.meldara.record.databinding.ActivityIdentityBindingImpl;
import com.meldara.record.databinding.ActivityLoginNewBindingImpl;
import com.meldara.record.databinding.PopSlidingBlockBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCAMERACARD = 1;

  private static final int LAYOUT_ACTIVITYCERTIFICATENEW = 2;

  private static final int LAYOUT_ACTIVITYIDENTITY = 3;

  private static final int LAYOUT_ACTIVITYLOGINNEW = 4;

  private static final int LAYOUT_POPSLIDINGBLOCK = 5;

  /**
   * Maps layout resource ids to local constants 1 to 5; SparseIntArray.get returns 0 for an absent
   * key, and the binder methods read 0 as a layout not from this module.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meldara.record.R.layout.activity_camera_card, LAYOUT_ACTIVITYCAMERACARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meldara.record.R.layout.activity_certificate_new, LAYOUT_ACTIVITYCERTIFICATENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meldara.record.R.layout.activity_identity, LAYOUT_ACTIVITYIDENTITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meldara.record.R.layout.activity_login_new, LAYOUT_ACTIVITYLOGINNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.meldara.record.R.layout.pop_sliding_block, LAYOUT_POPSLIDINGBLOCK);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout not in the table yields 0, and the method returns null without reading the tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCAMERACARD: {
          // The tag must be exactly the layout path with the _0 suffix; a known layout with any
          // other tag throws IllegalArgumentException naming the received tag.
          if ("layout/activity_camera_card_0".equals(tag)) {
            return new ActivityCameraCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCERTIFICATENEW: {
          if ("layout/activity_certificate_new_0".equals(tag)) {
            return new ActivityCertificateNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_certificate_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIDENTITY: {
          if ("layout/activity_identity_0".equals(tag)) {
            return new ActivityIdentityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_identity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINNEW: {
          if ("layout/activity_login_new_0".equals(tag)) {
            return new ActivityLoginNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_new is invalid. Received: " + tag);
        }
        case  LAYOUT_POPSLIDINGBLOCK: {
          if ("layout/pop_sliding_block_0".equals(tag)) {
            return new PopSlidingBlockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pop_sliding_block is invalid. Received: " + tag);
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
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for every layout here this overload returns null once a tag is
      // present, and throws when the first view has none.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This reverses the tag check in getDataBinder: "layout/activity_identity_0" gives
    // R.layout.activity_identity, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 3 give the names also used by BR; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These are the eleven mappers of the libraries this module builds on, and the initial
    // capacity of 11 matches that count.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.meldara.common.DataBinderMapperImpl());
    result.add(new com.meldara.library_base.DataBinderMapperImpl());
    result.add(new com.meldara.maven.arouter.DataBinderMapperImpl());
    result.add(new com.meldara.monitor.DataBinderMapperImpl());
    result.add(new com.meldara.request.DataBinderMapperImpl());
    result.add(new com.meldara.room.DataBinderMapperImpl());
    result.add(new com.meldara.video.DataBinderMapperImpl());
    result.add(new com.meldara.xpopup.DataBinderMapperImpl());
    result.add(new xyz.doikki.videocontroller.DataBinderMapperImpl());
    result.add(new xyz.doikki.videoplayer.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes are initialised only on first access to sKeys, so each table is built
   * when a lookup first needs it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "clickListener");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * Keys are the same tag strings getDataBinder compares against, so getLayoutId and getDataBinder
   * agree only while both are edited together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_camera_card_0", com.meldara.record.R.layout.activity_camera_card);
      sKeys.put("layout/activity_certificate_new_0", com.meldara.record.R.layout.activity_certificate_new);
      sKeys.put("layout/activity_identity_0", com.meldara.record.R.layout.activity_identity);
      sKeys.put("layout/activity_login_new_0", com.meldara.record.R.layout.activity_login_new);
      sKeys.put("layout/pop_sliding_block_0", com.meldara.record.R.layout.pop_sliding_block);
    }
  }
}
