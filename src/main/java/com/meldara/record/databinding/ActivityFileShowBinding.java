package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

/**
 * A view binding for use in Activities and Services.
 */
public final class ActivityFileShowBinding implements ViewBinding {
  /** The root of the inflated hierarchy. This view is always returned from {@link #getRoot()}. */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyleView;

  private ActivityFileShowBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyleView) {
    this.rootView = rootView;
    this.recyleView = recyleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileShowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added manually below. A true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_file_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileShowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // The only required child. If it is absent, its resource name is reported below.
      id = R.id.recyle_view;
      RecyclerView recyleView = ViewBindings.findChildViewById(rootView, id);
      if (recyleView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this throws ClassCastException.
      return new ActivityFileShowBinding((RelativeLayout) rootView, recyleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
