/*
 * Exposes typed references to the views of the activity_certificate_new layout, including
 * guidelines, a title bar, a loading view and text views. It also holds the same three binding
 * variables as the camera card binding: a CameraCardViewModel, a click listener and an activity.
 * The view fields are assigned once in the constructor, the setters are abstract and left to a
 * concrete subclass, and the getters return the protected fields. The static inflate and bind
 * overloads without a component argument forward to the deprecated ones using DataBindingUtil's
 * default component.
 */
package com.meldara.record.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.meldara.record.R;
import com.meldara.record.view.LoadView;
import com.meldara.record.view.ScrollingTextView;
import com.meldara.record.view.TitleBar;
import com.meldara.record.vm.CameraCardViewModel;

public abstract class ActivityCertificateNewBinding extends ViewDataBinding {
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
  public final ImageView imageFrontage;

  @NonNull
  public final ImageView ivFrontage1;

  @NonNull
  public final LoadView loadView;

  @NonNull
  public final Guideline svGuideline11;

  @NonNull
  public final Guideline svGuideline12;

  @NonNull
  public final Guideline svGuideline21;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvFortage1;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSfz;

  @NonNull
  public final ScrollingTextView tvTips;

  /**
   * Declared with the camera card view model type, so this layout uses the same view model class
   * as activity_camera_card.
   */
  @Bindable
  protected CameraCardViewModel mViewModel;

  @Bindable
  protected View.OnClickListener mClickListener;

  @Bindable
  protected Activity mActivity;

  /**
   * _localFieldCount tells the base class how many observable fields the concrete subclass
   * registers; the view arguments are assigned by position, so they must follow the field order.
   */
  protected ActivityCertificateNewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline11, Guideline guideline12, Guideline guideline21,
      Guideline guideline22, Guideline guideline23, Guideline guideline24, ImageView imageFrontage,
      ImageView ivFrontage1, LoadView loadView, Guideline svGuideline11, Guideline svGuideline12,
      Guideline svGuideline21, TitleBar titleBar, TextView tvFortage1, TextView tvSave,
      TextView tvSfz, ScrollingTextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline11 = guideline11;
    this.guideline12 = guideline12;
    this.guideline21 = guideline21;
    this.guideline22 = guideline22;
    this.guideline23 = guideline23;
    this.guideline24 = guideline24;
    this.imageFrontage = imageFrontage;
    this.ivFrontage1 = ivFrontage1;
    this.loadView = loadView;
    this.svGuideline11 = svGuideline11;
    this.svGuideline12 = svGuideline12;
    this.svGuideline21 = svGuideline21;
    this.titleBar = titleBar;
    this.tvFortage1 = tvFortage1;
    this.tvSave = tvSave;
    this.tvSfz = tvSfz;
    this.tvTips = tvTips;
  }

  /**
   * Abstract, so whether setting the model marks bindings dirty is decided by the subclass.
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
  public static ActivityCertificateNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificateNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_certificate_new; attachToRoot true adds the view to root, while false uses
    // root only for layout parameters.
    return ViewDataBinding.<ActivityCertificateNewBinding>inflateInternal(inflater, R.layout.activity_certificate_new, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCertificateNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCertificateNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root comes back detached.
    return ViewDataBinding.<ActivityCertificateNewBinding>inflateInternal(inflater, R.layout.activity_certificate_new, null, false, component);
  }

  public static ActivityCertificateNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCertificateNewBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from activity_certificate_new; the cast assumes the binding the
    // library returns for that layout extends this class.
    return (ActivityCertificateNewBinding)bind(component, view, R.layout.activity_certificate_new);
  }
}
