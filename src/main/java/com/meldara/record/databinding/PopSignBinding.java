/*
 * Binds the pop_sign layout to typed view references. inflate builds the tree and passes it to
 * bind. bind finds twelve required children by id in a fixed order and constructs the holder only
 * when all are present. Otherwise it throws with the first missing id's resource name. Three of
 * the children are custom or container types, ShadowBtView twice and a FrameLayout, and each
 * lookup's result is cast to the declared field type. The holder is immutable once built, so
 * callers can keep it and read its fields directly.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.ShadowBtView;

/**
 * Constructed only by bind, so every public field refers to a view that was found in the tree.
 */
public final class PopSignBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed RelativeLayout to match the cast applied to the root in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout back;

  @NonNull
  public final FrameLayout boardViewContainer;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final ShadowBtView tvClear;

  @NonNull
  public final TextClock tvClock;

  @NonNull
  public final ShadowBtView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Button viewOwer;

  /**
   * Copies each argument into its field with no checks, relying on bind to reject missing views
   * first.
   */
  private PopSignBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
      @NonNull FrameLayout boardViewContainer, @NonNull Chronometer chronometer,
      @NonNull ImageView imageBack, @NonNull RelativeLayout rlContainer,
      @NonNull ShadowBtView tvClear, @NonNull TextClock tvClock, @NonNull ShadowBtView tvConfirm,
      @NonNull TextView tvContent, @NonNull TextView tvHint, @NonNull TextView tvTitle,
      @NonNull Button viewOwer) {
    this.rootView = rootView;
    this.back = back;
    this.boardViewContainer = boardViewContainer;
    this.chronometer = chronometer;
    this.imageBack = imageBack;
    this.rlContainer = rlContainer;
    this.tvClear = tvClear;
    this.tvClock = tvClock;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
    this.viewOwer = viewOwer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopSignBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false: with true, the inflater would return the parent instead of the
    // pop_sign root, and bind would cast the wrong view.
    View root = inflater.inflate(R.layout.pop_sign, parent, false);
    // The parent must be non-null when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The given root must be a RelativeLayout and must contain all twelve ids somewhere in its
   * subtree.
   */
  @NonNull
  public static PopSignBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back;
      RelativeLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.board_view_container;
      // A view under board_view_container that is not a FrameLayout throws ClassCastException here
      // instead of reaching the null check.
      FrameLayout boardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (boardViewContainer == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.tv_clear;
      // tvClear and tvConfirm below are both ShadowBtView; a view of another class under either id
      // fails at its assignment.
      ShadowBtView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tv_clock;
      TextClock tvClock = ViewBindings.findChildViewById(rootView, id);
      if (tvClock == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      ShadowBtView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_ower;
      Button viewOwer = ViewBindings.findChildViewById(rootView, id);
      if (viewOwer == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new PopSignBinding((RelativeLayout) rootView, back, boardViewContainer, chronometer,
          imageBack, rlContainer, tvClear, tvClock, tvConfirm, tvContent, tvHint, tvTitle,
          viewOwer);
    }
    // id still holds the lookup that failed. For example, if tv_clear and view_ower are both
    // missing, only tv_clear is named, because the block exits there before the later lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
