/*
 * Holds direct references to the privacy screen's views: a title bar, five clickable rows and one
 * plain View under a LinearLayout root. inflate builds the layout and hands it to bind, which
 * looks up each child by id and fails fast naming the first id it cannot find.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.TitleBar;

public final class ActivityPrivacyBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to LinearLayout, so a layout with a different root
   * type throws ClassCastException.
   */
  private final LinearLayout rootView;

  public final RelativeLayout rlDelAccount;

  public final RelativeLayout rlFacePrivacy;

  public final RelativeLayout rlPrivacy;

  public final RelativeLayout rlRelieveBinding;

  public final RelativeLayout rlUserProtocol;

  public final TitleBar titleBar;

  public final View vRelieveBinding;

  private ActivityPrivacyBinding(LinearLayout rootView, RelativeLayout rlDelAccount,
      RelativeLayout rlFacePrivacy, RelativeLayout rlPrivacy, RelativeLayout rlRelieveBinding,
      RelativeLayout rlUserProtocol, TitleBar titleBar, View vRelieveBinding) {
    this.rootView = rootView;
    this.rlDelAccount = rlDelAccount;
    this.rlFacePrivacy = rlFacePrivacy;
    this.rlPrivacy = rlPrivacy;
    this.rlRelieveBinding = rlRelieveBinding;
    this.rlUserProtocol = rlUserProtocol;
    this.titleBar = titleBar;
    this.vRelieveBinding = vRelieveBinding;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPrivacyBinding inflate(LayoutInflater inflater) {
    // With no parent, the layout parameters declared on the root in the XML are not applied.
    return inflate(inflater, null, false);
  }

  public static ActivityPrivacyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached so bind gets the new root itself; when attachToParent is true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPrivacyBinding bind(View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so only the first missing view is reported, and the binding is
    // built only after all seven are found.
    missingId: {
      id = R.id.rl_del_account;
      RelativeLayout rlDelAccount = ViewBindings.findChildViewById(rootView, id);
      if (rlDelAccount == null) {
        break missingId;
      }

      id = R.id.rl_face_privacy;
      RelativeLayout rlFacePrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rlFacePrivacy == null) {
        break missingId;
      }

      id = R.id.rl_privacy;
      RelativeLayout rlPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rlPrivacy == null) {
        break missingId;
      }

      id = R.id.rl_relieve_binding;
      RelativeLayout rlRelieveBinding = ViewBindings.findChildViewById(rootView, id);
      if (rlRelieveBinding == null) {
        break missingId;
      }

      id = R.id.rl_user_protocol;
      RelativeLayout rlUserProtocol = ViewBindings.findChildViewById(rootView, id);
      if (rlUserProtocol == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.v_relieve_binding;
      View vRelieveBinding = ViewBindings.findChildViewById(rootView, id);
      if (vRelieveBinding == null) {
        break missingId;
      }

      return new ActivityPrivacyBinding((LinearLayout) rootView, rlDelAccount, rlFacePrivacy,
          rlPrivacy, rlRelieveBinding, rlUserProtocol, titleBar, vRelieveBinding);
    }
    // getResourceName yields the full package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
