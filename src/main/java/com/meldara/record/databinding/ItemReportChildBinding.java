/*
 * Binds the item_report_child layout: a RelativeLayout root with an image_state ImageView and a
 * tv_name TextView. inflate builds the tree and hands it to bind. bind looks up both children in
 * that order and throws, naming the ID, on the first one that is missing.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemReportChildBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView imageState;

    public final TextView tvName;

    private ItemReportChildBinding(RelativeLayout rootView, ImageView imageState, TextView tvName) {
        this.rootView = rootView;
        this.imageState = imageState;
        this.tvName = tvName;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemReportChildBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemReportChildBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. Attaching is done by addView below, so the
        // binding's root is always the inflated layout. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_report_child, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemReportChildBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step records its ID before the lookup, so after a break id names the missing view.
        // For example, if image_state is absent, tv_name is never checked.
        missingId: {
            id = R.id.image_state;
            ImageView imageState = ViewBindings.findChildViewById(rootView, id);
            if (imageState == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            return new ItemReportChildBinding((RelativeLayout) rootView, imageState, tvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
