/*
 * Binds the pop_record layout to typed view references. inflate builds the tree and hands it to
 * bind. bind finds seven required child views by id in a fixed order, then either constructs the
 * holder or throws naming the first missing id. Since the fields are final and set once, the
 * holder can be kept and read for as long as its views live.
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
import com.meldara.record.view.TextScrollView;

/**
 * Created only through bind because the constructor is private, so none of its fields is ever
 * null.
 */
public final class PopRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout back;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextScrollView recyleTips;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRecord;

  @NonNull
  public final TextView tvTips;

  private PopRecordBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout back,
      @NonNull ImageView imageBack, @NonNull LinearLayout llContainer,
      @NonNull TextScrollView recyleTips, @NonNull TextView tvMessage, @NonNull TextView tvRecord,
      @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.back = back;
    this.imageBack = imageBack;
    this.llContainer = llContainer;
    this.recyleTips = recyleTips;
    this.tvMessage = tvMessage;
    this.tvRecord = tvRecord;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent is given, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because true would make the inflater return the parent instead of
    // the layout root. The parent is still passed so it can supply layout params.
    View root = inflater.inflate(R.layout.pop_record, parent, false);
    // Requires a non-null parent when attaching; a null parent makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, since the constructor call casts it after all lookups pass.
   */
  @NonNull
  public static PopRecordBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back;
      RelativeLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.recyle_tips;
      // recyleTips is declared as a TextScrollView, so a view of another class under recyle_tips
      // fails here with ClassCastException.
      TextScrollView recyleTips = ViewBindings.findChildViewById(rootView, id);
      if (recyleTips == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_record;
      TextView tvRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvRecord == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new PopRecordBinding((RelativeLayout) rootView, back, imageBack, llContainer,
          recyleTips, tvMessage, tvRecord, tvTips);
    }
    // Converts the failing id into its full resource name. For example, if tv_record is absent,
    // the message ends in id/tv_record, and the tv_tips lookup after it never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
