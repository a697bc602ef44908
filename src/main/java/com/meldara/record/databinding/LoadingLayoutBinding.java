/*
 * Binds the loading_layout layout: a RelativeLayout root with two LinearLayouts, ll_empty and
 * ll_error_net, and a tv_message TextView. inflate builds the tree and delegates to bind. bind
 * resolves the three children in that order and throws, naming the ID, on the first one not found.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class LoadingLayoutBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final LinearLayout llEmpty;

    public final LinearLayout llErrorNet;

    public final TextView tvMessage;

    /**
     * Only bind calls this, after all lookups succeed. llEmpty and llErrorNet share a type, so
     * swapping the arguments would compile but bind the wrong containers.
     */
    private LoadingLayoutBinding(RelativeLayout rootView, LinearLayout llEmpty,
            LinearLayout llErrorNet, TextView tvMessage) {
        this.rootView = rootView;
        this.llEmpty = llEmpty;
        this.llErrorNet = llErrorNet;
        this.tvMessage = tvMessage;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LoadingLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoadingLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. addView below attaches the view, so parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.loading_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingLayoutBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each ID is stored before its lookup, so a break leaves id naming the missing view.
        // Example: with ll_error_net absent, ll_empty passes, the second step breaks, and
        // tv_message is never checked.
        missingId: {
            id = R.id.ll_empty;
            LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
            if (llEmpty == null) {
                break missingId;
            }

            id = R.id.ll_error_net;
            LinearLayout llErrorNet = ViewBindings.findChildViewById(rootView, id);
            if (llErrorNet == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            return new LoadingLayoutBinding((RelativeLayout) rootView, llEmpty, llErrorNet,
                    tvMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
