/*
 * Holds typed references to the views of the environment-monitor layout, whose root is a
 * RelativeLayout. Callers get an instance from inflate, which inflates the layout and hands it to
 * bind, or they call bind directly on an already inflated view. bind looks up fourteen child views
 * by id in a fixed order. It either builds the binding with every field non-null or throws an
 * exception that names the first id it could not find. The object only stores views and keeps no
 * other state.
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

import com.airbnb.lottie.LottieAnimationView;
import com.meldara.record.R;
import com.meldara.record.view.LoadView;
import com.meldara.record.view.MaxRecyclerView;
import com.meldara.record.view.TitleBar;

/**
 * A view binding for use in Activities and Services.
 */
public final class ActivityEnviromentMonitorBinding implements ViewBinding {
  /** The root of the inflated hierarchy. This view is always returned from {@link #getRoot()}. */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is the view that bind found under the matching id. The constructor is
   * private and only bind calls it, so none of these fields is null.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final TextView detectEnvironment;

  @NonNull
  public final TextView enterRoom;

  @NonNull
  public final ImageView imageStateApproval;

  @NonNull
  public final ImageView imageStateUnapproval;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LoadView loadView;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final MaxRecyclerView rvEnvironment;

  @NonNull
  public final MaxRecyclerView rvVoice;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVoice;

  /**
   * Reached only after every lookup in bind has succeeded, so all arguments arrive non-null and in
   * the order the lookups ran.
   */
  private ActivityEnviromentMonitorBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull TextView detectEnvironment,
      @NonNull TextView enterRoom, @NonNull ImageView imageStateApproval,
      @NonNull ImageView imageStateUnapproval, @NonNull LinearLayout llContainer,
      @NonNull LoadView loadView, @NonNull RelativeLayout rlContainer,
      @NonNull MaxRecyclerView rvEnvironment, @NonNull MaxRecyclerView rvVoice,
      @NonNull TitleBar titleBar, @NonNull TextView tvShare, @NonNull TextView tvTitle,
      @NonNull TextView tvVoice) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.detectEnvironment = detectEnvironment;
    this.enterRoom = enterRoom;
    this.imageStateApproval = imageStateApproval;
    this.imageStateUnapproval = imageStateUnapproval;
    this.llContainer = llContainer;
    this.loadView = loadView;
    this.rlContainer = rlContainer;
    this.rvEnvironment = rvEnvironment;
    this.rvVoice = rvVoice;
    this.titleBar = titleBar;
    this.tvShare = tvShare;
    this.tvTitle = tvTitle;
    this.tvVoice = tvVoice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnviromentMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated detached, with no layout parameters
    // taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnviromentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the inflated root rather than the
    // parent. When attachToParent is true, the root is added to parent by hand afterwards, and
    // parent must then be non-null. Passing parent here still lets inflation take layout
    // parameters from it.
    View root = inflater.inflate(R.layout.activity_enviroment_monitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnviromentMonitorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call to the error code
    // below, with id still holding the id that failed. For example, if rv_voice is absent, the
    // first nine lookups succeed, id is R.id.rv_voice, and the exception names that resource.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.detect_environment;
      TextView detectEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (detectEnvironment == null) {
        break missingId;
      }

      id = R.id.enter_room;
      TextView enterRoom = ViewBindings.findChildViewById(rootView, id);
      if (enterRoom == null) {
        break missingId;
      }

      id = R.id.image_state_approval;
      ImageView imageStateApproval = ViewBindings.findChildViewById(rootView, id);
      if (imageStateApproval == null) {
        break missingId;
      }

      id = R.id.image_state_unapproval;
      ImageView imageStateUnapproval = ViewBindings.findChildViewById(rootView, id);
      if (imageStateUnapproval == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.load_view;
      LoadView loadView = ViewBindings.findChildViewById(rootView, id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.rv_environment;
      MaxRecyclerView rvEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (rvEnvironment == null) {
        break missingId;
      }

      id = R.id.rv_voice;
      MaxRecyclerView rvVoice = ViewBindings.findChildViewById(rootView, id);
      if (rvVoice == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_voice;
      TextView tvVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvVoice == null) {
        break missingId;
      }

      // The cast needs the root itself to be a RelativeLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ActivityEnviromentMonitorBinding((RelativeLayout) rootView, animationView,
          detectEnvironment, enterRoom, imageStateApproval, imageStateUnapproval, llContainer,
          loadView, rlContainer, rvEnvironment, rvVoice, titleBar, tvShare, tvTitle, tvVoice);
    }
    // getResourceName turns the numeric id into its full package:type/name form, so the message
    // shows a resource name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
