/*
 * Inflates or wraps the task-list layout and resolves its seven required child views into public
 * final fields, so callers reach the list, refresh layout, state panels and upload views without
 * lookups. bind checks the ids in field order and stops at the first missing one. The constructor
 * is private and only bind calls it, so every instance holds seven non-null views.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;
import com.meldara.record.view.LoadView;
import com.meldara.record.view.LoadingPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds R.layout.fragment_task, one order list: the rows (rv) in the refresh layout (ivRefresh),
 * the empty / error panels (loadingPage, loadError) and the upload display views (imageView, bar,
 * outputInfo).
 */
public final class FragmentTaskBinding implements ViewBinding {
    private final View rootView;

    public final ProgressBar bar;

    public final ImageView imageView;

    public final SmartRefreshLayout ivRefresh;

    public final LoadView loadError;

    public final LoadingPageView loadingPage;

    public final TextView outputInfo;

    public final RecyclerView rv;

    private FragmentTaskBinding(View rootView, ProgressBar bar, ImageView imageView,
            SmartRefreshLayout ivRefresh, LoadView loadError, LoadingPageView loadingPage,
            TextView outputInfo, RecyclerView rv) {
        this.rootView = rootView;
        this.bar = bar;
        this.imageView = imageView;
        this.ivRefresh = ivRefresh;
        this.loadError = loadError;
        this.loadingPage = loadingPage;
        this.outputInfo = outputInfo;
        this.rv = rv;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentTaskBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTaskBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is still passed so that the root's layout parameters are generated for it,
        // while attaching is left to the explicit addView below.
        View root = inflater.inflate(R.layout.fragment_task, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups search below rootView, so each id must sit inside the inflated tree.
     */
    public static FragmentTaskBinding bind(View rootView) {
        int id;
        // The labeled block acts as a single exit: any failed lookup breaks to the throw with id
        // still holding that view's id.
        missingId: {
            id = R.id.bar;
            ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
            if (bar == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.iv_refresh;
            SmartRefreshLayout ivRefresh = ViewBindings.findChildViewById(rootView, id);
            if (ivRefresh == null) {
                break missingId;
            }

            id = R.id.load_error;
            LoadView loadError = ViewBindings.findChildViewById(rootView, id);
            if (loadError == null) {
                break missingId;
            }

            id = R.id.loading_page;
            LoadingPageView loadingPage = ViewBindings.findChildViewById(rootView, id);
            if (loadingPage == null) {
                break missingId;
            }

            id = R.id.output_info;
            TextView outputInfo = ViewBindings.findChildViewById(rootView, id);
            if (outputInfo == null) {
                break missingId;
            }

            // If load_error and rv are both absent, the lookup stops at load_error and only that
            // name is reported; rv is never searched.
            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded.
            return new FragmentTaskBinding(rootView, bar, imageView, ivRefresh, loadError,
                    loadingPage, outputInfo, rv);
        }
        // getResourceName gives the package:type/entry form, so the message reads like
        // <package>:id/load_error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
