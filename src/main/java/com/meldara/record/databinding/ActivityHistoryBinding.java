/*
 * Holds typed references to the history screen's list, its SmartRefreshLayout container and its
 * title bar, under a LinearLayout root. inflate inflates the layout and passes it to bind, which
 * finds the three views by id or throws an exception naming the first one missing.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * A view binding for use in Activities and Services.
 */
public final class ActivityHistoryBinding implements ViewBinding {
  /** The root of the inflated hierarchy. This view is always returned from {@link #getRoot()}. */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  @NonNull
  public final TitleBar titleBar;

  private ActivityHistoryBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvHistory,
      @NonNull SmartRefreshLayout smartRefresh, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.rvHistory = rvHistory;
    this.smartRefresh = smartRefresh;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root is inflated detached, with no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the inflated root rather than the parent, so bind always
    // gets the layout's own root. Attaching to parent, when asked for, happens separately below.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Lookups run in the order rv_history, smart_refresh, title_bar. The first one that returns
    // null breaks out with id still set to it, so if only the title bar is absent, the exception
    // names title_bar.
    missingId: {
      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.smart_refresh;
      SmartRefreshLayout smartRefresh = ViewBindings.findChildViewById(rootView, id);
      if (smartRefresh == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all three views
      // were found.
      return new ActivityHistoryBinding((LinearLayout) rootView, rvHistory, smartRefresh,
          titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
