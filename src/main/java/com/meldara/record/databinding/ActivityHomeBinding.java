/*
 * Holds typed references to the home screen's views under a RelativeLayout root: two images, two
 * labels, three LinearLayouts and a ScrollViewPager. inflate produces the layout and passes it to
 * bind. bind looks up these eight views by id in a fixed order and either builds the binding or
 * throws an exception with the resource name of the first id it did not find.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.ScrollViewPager;

/**
 * A view binding for use in Activities and Services.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /** The root of the inflated hierarchy. This view is always returned from {@link #getRoot()}. */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All eight public fields are set once by the private constructor from views that bind has
   * already checked, so none is null and none can be reassigned.
   */
  @NonNull
  public final ImageView imageMine;

  @NonNull
  public final ImageView imageTask;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout llMe;

  @NonNull
  public final LinearLayout llTask;

  @NonNull
  public final TextView tvMine;

  @NonNull
  public final TextView tvTask;

  @NonNull
  public final ScrollViewPager viewPager;

  /**
   * Only bind calls this, and only after each lookup has returned a view.
   */
  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageMine,
      @NonNull ImageView imageTask, @NonNull LinearLayout llContainer, @NonNull LinearLayout llMe,
      @NonNull LinearLayout llTask, @NonNull TextView tvMine, @NonNull TextView tvTask,
      @NonNull ScrollViewPager viewPager) {
    this.rootView = rootView;
    this.imageMine = imageMine;
    this.imageTask = imageTask;
    this.llContainer = llContainer;
    this.llMe = llMe;
    this.llTask = llTask;
    this.tvMine = tvMine;
    this.tvTask = tvTask;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root has no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the inflated root instead of the parent. When
    // attachToParent is true, the root is added to parent afterwards, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set. For example, if ll_me is
    // missing, image_mine, image_task and ll_container have already been found, id is R.id.ll_me,
    // and the exception below reports its resource name.
    missingId: {
      id = R.id.image_mine;
      ImageView imageMine = ViewBindings.findChildViewById(rootView, id);
      if (imageMine == null) {
        break missingId;
      }

      id = R.id.image_task;
      ImageView imageTask = ViewBindings.findChildViewById(rootView, id);
      if (imageTask == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_me;
      LinearLayout llMe = ViewBindings.findChildViewById(rootView, id);
      if (llMe == null) {
        break missingId;
      }

      id = R.id.ll_task;
      LinearLayout llTask = ViewBindings.findChildViewById(rootView, id);
      if (llTask == null) {
        break missingId;
      }

      id = R.id.tv_mine;
      TextView tvMine = ViewBindings.findChildViewById(rootView, id);
      if (tvMine == null) {
        break missingId;
      }

      id = R.id.tv_task;
      TextView tvTask = ViewBindings.findChildViewById(rootView, id);
      if (tvTask == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ScrollViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityHomeBinding((RelativeLayout) rootView, imageMine, imageTask, llContainer,
          llMe, llTask, tvMine, tvTask, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
