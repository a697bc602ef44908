/*
 * Holds typed references to the views of the activity_camera_card layout, plus three data binding
 * variables: a camera card view model, a click listener and an activity. It also supplies static
 * factories that inflate that layout or attach to an already inflated view. The view fields are
 * final and set once by the constructor from views a concrete subclass resolves. The variable
 * setters are abstract, so that subclass decides which changes trigger a rebind, while the getters
 * return the protected fields those setters fill. The factories without a component argument
 * forward to the deprecated overloads with DataBindingUtil's default component.
 */
package com.meldara.record.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;
import com.meldara.record.vm.CameraCardViewModel;

public abstract class ActivityCameraCardBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final Barrier barrierTop;

  @NonNull
  public final Constraints constraintlayout;

  @NonNull
  public final Guideline guideline11;

  @NonNull
  public final Guideline guideline12;

  @NonNull
  public final Guideline guideline21;

  @NonNull
  public final Guideline guideline22;

  @NonNull
  public final Guideline guideline23;

  @NonNull
  public final Guideline guideline24;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivCommit;

  @NonNull
  public final ImageView ivIdcard;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivPreviewEntire;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivSignet;

  @NonNull
  public final PreviewView previewView;

  /**
   * Bindable marks this as an observable property; it stays null until setViewModel is called, and
   * the subclass reads it when refreshing views.
   */
  @Bindable
  protected CameraCardViewModel mViewModel;

  @Bindable
  protected View.OnClickListener mClickListener;

  @Bindable
  protected Activity mActivity;

  /**
   * The view arguments arrive in a fixed order matching the field list, and _localFieldCount tells
   * the base class how many observable fields the subclass will register listeners for.
   */
  protected ActivityCameraCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierBottom, Barrier barrierTop, Constraints constraintlayout,
      Guideline guideline11, Guideline guideline12, Guideline guideline21, Guideline guideline22,
      Guideline guideline23, Guideline guideline24, ImageView ivCancel, ImageView ivCommit,
      ImageView ivIdcard, ImageView ivImage, ImageView ivPreview, ImageView ivPreviewEntire,
      ImageView ivRight, ImageView ivSignet, PreviewView previewView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierBottom = barrierBottom;
    this.barrierTop = barrierTop;
    this.constraintlayout = constraintlayout;
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.guideline21 = guideline21;
    this.guideline22 = guideline22;
    this.guideline23 = guideline23;
    this.guideline24 = guideline24;
    this.ivCancel = ivCancel;
    this.ivCommit = ivCommit;
    this.ivIdcard = ivIdcard;
    this.ivImage = ivImage;
    this.ivPreview = ivPreview;
    this.ivPreviewEntire = ivPreviewEntire;
    this.ivRight = ivRight;
    this.ivSignet = ivSignet;
    this.previewView = previewView;
  }

  /**
   * In the implementation this stores the model and also schedules a rebind, whereas
   * setClickListener and setActivity only store their value.
   */
  public abstract void setViewModel(@Nullable CameraCardViewModel viewModel);

  @Nullable
  public CameraCardViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityCameraCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_camera_card and builds the binding for its root; with
    // attachToRoot true the new view is added to root, otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<ActivityCameraCardBinding>inflateInternal(inflater, R.layout.activity_camera_card, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCameraCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCameraCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the inflated root is returned detached and without
    // parent-derived layout parameters.
    return ViewDataBinding.<ActivityCameraCardBinding>inflateInternal(inflater, R.layout.activity_camera_card, null, false, component);
  }

  public static ActivityCameraCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCameraCardBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from activity_camera_card; the layout id lets the library pick
    // the matching binding class, and the cast assumes that class extends this one.
    return (ActivityCameraCardBinding)bind(component, view, R.layout.activity_camera_card);
  }
}
