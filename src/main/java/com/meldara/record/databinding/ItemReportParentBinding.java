/*
 * Binds the item_report_parent layout: a ConstraintLayout root holding tv_name and tv_tag
 * TextViews. inflate creates the tree and passes the root to bind. bind finds both children in
 * order and throws, naming the ID, on the first one that is absent.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemReportParentBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView tvName;

    public final TextView tvTag;

    private ItemReportParentBinding(ConstraintLayout rootView, TextView tvName, TextView tvTag) {
        this.rootView = rootView;
        this.tvName = tvName;
        this.tvTag = tvTag;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemReportParentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemReportParentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only for layout params. Attaching happens through addView, so the
        // returned root is the layout's own root. parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.item_report_parent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemReportParentBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each lookup, so it names the view that broke out. Example: if only
        // tv_tag is missing, tv_name passes, then the second step breaks with id equal to
        // R.id.tv_tag.
        missingId: {
            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_tag;
            TextView tvTag = ViewBindings.findChildViewById(rootView, id);
            if (tvTag == null) {
                break missingId;
            }

            // The root must be an androidx ConstraintLayout. Any other root type fails this cast
            // with a ClassCastException.
            return new ItemReportParentBinding((ConstraintLayout) rootView, tvName, tvTag);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
