/*
 * Wraps the item_recycler_footer layout and holds only its LinearLayout root. No child IDs are
 * looked up, so binding cannot fail on a missing child.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.meldara.record.R;

public final class ItemRecyclerFooterBinding implements ViewBinding {
    private final LinearLayout rootView;

    private ItemRecyclerFooterBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRecyclerFooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecyclerFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_recycler_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Here the null check is written out, because no child lookup runs first. The message is just
     * the parameter name. A root that is not a LinearLayout fails at the cast below with a
     * ClassCastException.
     */
    public static ItemRecyclerFooterBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemRecyclerFooterBinding((LinearLayout) rootView);
    }
}
