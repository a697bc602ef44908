/*
 * Binds the item_tab layout: a LinearLayout root holding one tv_tab TextView. inflate builds the
 * tree and hands it to bind. bind either finds tv_tab or throws with its resource name.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meldara.record.R;

public final class ItemTabBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView tvTab;

    private ItemTabBinding(LinearLayout rootView, TextView tvTab) {
        this.rootView = rootView;
        this.tvTab = tvTab;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTabBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemTabBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent shapes the layout params only. Attaching is done below, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemTabBinding bind(View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // With a single lookup, the break can only leave id as R.id.tv_tab. The labelled form is
        // kept so that adding another view just adds one more step.
        missingId: {
            id = R.id.tv_tab;
            TextView tvTab = ViewBindings.findChildViewById(rootView, id);
            if (tvTab == null) {
                break missingId;
            }

            return new ItemTabBinding((LinearLayout) rootView, tvTab);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
