/*
 * Gives typed, non-null access to the views of the activity_certificate layout, whose root is a
 * RelativeLayout. inflate creates the view tree and hands it to bind. bind looks up each required
 * child by id and either returns a binding holding all seventeen or throws naming the first id not
 * found. Unlike the data binding classes beside it, it has no variables and no rebind cycle; the
 * references are fixed once bind succeeds.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.LoadView;
import com.meldara.record.view.ScrollingTextView;
import com.meldara.record.view.TitleBar;

public final class ActivityCertificateBinding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot; bind casts it rather than looking it up by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageCertificate;

  @NonNull
  public final ImageView imageContrary;

  @NonNull
  public final ImageView imageFrontage;

  @NonNull
  public final LinearLayout llContrary;

  @NonNull
  public final LinearLayout llFrontage;

  @NonNull
  public final LoadView loadView;

  @NonNull
  public final RelativeLayout rlCertificate;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final ConstraintLayout rlContrary;

  @NonNull
  public final RelativeLayout rlEmpty;

  @NonNull
  public final RelativeLayout rlEp;

  @NonNull
  public final RelativeLayout rlExp;

  @NonNull
  public final ConstraintLayout rlFrontage;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final ScrollingTextView tvTips;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityCertificateBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageCertificate, @NonNull ImageView imageContrary,
      @NonNull ImageView imageFrontage, @NonNull LinearLayout llContrary,
      @NonNull LinearLayout llFrontage, @NonNull LoadView loadView,
      @NonNull RelativeLayout rlCertificate, @NonNull RelativeLayout rlContainer,
      @NonNull ConstraintLayout rlContrary, @NonNull RelativeLayout rlEmpty,
      @NonNull RelativeLayout rlEp, @NonNull RelativeLayout rlExp,
      @NonNull ConstraintLayout rlFrontage, @NonNull TitleBar titleBar, @NonNull TextView tvSave,
      @NonNull TextView tvState, @NonNull ScrollingTextView tvTips) {
    this.rootView = rootView;
    this.imageCertificate = imageCertificate;
    this.imageContrary = imageContrary;
    this.imageFrontage = imageFrontage;
    this.llContrary = llContrary;
    this.llFrontage = llFrontage;
    this.loadView = loadView;
    this.rlCertificate = rlCertificate;
    this.rlContainer = rlContainer;
    this.rlContrary = rlContrary;
    this.rlEmpty = rlEmpty;
    this.rlEp = rlEp;
    this.rlExp = rlExp;
    this.rlFrontage = rlFrontage;
    this.titleBar = titleBar;
    this.tvSave = tvSave;
    this.tvState = tvState;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that bind was given.
    return rootView;
  }

  @NonNull
  public static ActivityCertificateBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach gives a detached root without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCertificateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the parent, when given, only supplies layout parameters;
    // attaching is then done by addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCertificateBinding bind(@NonNull View rootView) {
    // id holds the id currently being looked up, so after a break it names the view that was
    // missing.
    int id;
    // Labeled block: a failed lookup breaks past the return to the exception code below, and
    // lookups run in field order, so only the first missing id is reported.
    missingId: {
      id = R.id.image_certificate;
      // findChildViewById searches the views below rootView and returns null rather than throwing
      // when the id is absent.
      ImageView imageCertificate = ViewBindings.findChildViewById(rootView, id);
      if (imageCertificate == null) {
        break missingId;
      }

      id = R.id.image_contrary;
      ImageView imageContrary = ViewBindings.findChildViewById(rootView, id);
      if (imageContrary == null) {
        break missingId;
      }

      id = R.id.image_frontage;
      ImageView imageFrontage = ViewBindings.findChildViewById(rootView, id);
      if (imageFrontage == null) {
        break missingId;
      }

      id = R.id.ll_contrary;
      LinearLayout llContrary = ViewBindings.findChildViewById(rootView, id);
      if (llContrary == null) {
        break missingId;
      }

      id = R.id.ll_frontage;
      LinearLayout llFrontage = ViewBindings.findChildViewById(rootView, id);
      if (llFrontage == null) {
        break missingId;
      }

      id = R.id.load_view;
      LoadView loadView = ViewBindings.findChildViewById(rootView, id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.rl_certificate;
      RelativeLayout rlCertificate = ViewBindings.findChildViewById(rootView, id);
      if (rlCertificate == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.rl_contrary;
      ConstraintLayout rlContrary = ViewBindings.findChildViewById(rootView, id);
      if (rlContrary == null) {
        break missingId;
      }

      id = R.id.rl_empty;
      RelativeLayout rlEmpty = ViewBindings.findChildViewById(rootView, id);
      if (rlEmpty == null) {
        break missingId;
      }

      id = R.id.rl_ep;
      RelativeLayout rlEp = ViewBindings.findChildViewById(rootView, id);
      if (rlEp == null) {
        break missingId;
      }

      id = R.id.rl_exp;
      RelativeLayout rlExp = ViewBindings.findChildViewById(rootView, id);
      if (rlExp == null) {
        break missingId;
      }

      id = R.id.rl_frontage;
      ConstraintLayout rlFrontage = ViewBindings.findChildViewById(rootView, id);
      if (rlFrontage == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      ScrollingTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; a root of another type throws
      // ClassCastException here even though every child was found.
      return new ActivityCertificateBinding((RelativeLayout) rootView, imageCertificate,
          imageContrary, imageFrontage, llContrary, llFrontage, loadView, rlCertificate,
          rlContainer, rlContrary, rlEmpty, rlEp, rlExp, rlFrontage, titleBar, tvSave, tvState,
          tvTips);
    }
    // Example: if rl_ep is absent, the lookups through rl_empty succeed, id is set to rl_ep, and
    // the break lands here, so the message ends with the full resource name of rl_ep.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
