/*
 * Inflates or wraps the record-task layout and resolves its three required child views into final
 * fields, failing fast when any is absent. Both inflate overloads end in bind, the only caller of
 * the private constructor, so every instance has all three views set.
 */
package com.meldara.record.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.meldara.record.R;
import com.meldara.record.view.GsTabLayout;

/**
 * Binds R.layout.fragment_record_task: the header (constraintlayout), the status tabs (table) and
 * the pages under them (viewPage).
 */
public final class FragmentRecordTaskBinding implements ViewBinding {
    private final View rootView;

    public final View constraintlayout;

    public final GsTabLayout table;

    public final ViewPager2 viewPage;

    private FragmentRecordTaskBinding(View rootView, View constraintlayout, GsTabLayout table,
            ViewPager2 viewPage) {
        this.rootView = rootView;
        this.constraintlayout = constraintlayout;
        this.table = table;
        this.viewPage = viewPage;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentRecordTaskBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentRecordTaskBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false and adding afterwards keeps the layout's own root as the
        // binding root. With a null parent, as in the one-argument overload, the root's layout
        // parameters are not applied.
        View root = inflater.inflate(R.layout.fragment_record_task, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentRecordTaskBinding bind(View rootView) {
        int id;
        // Each id is assigned before its lookup, so breaking out leaves id naming the first
        // missing view. The message below then reports it, for example <package>:id/table when the
        // tabs are absent.
        missingId: {
            id = R.id.constraintlayout;
            View constraintlayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintlayout == null) {
                break missingId;
            }

            id = R.id.table;
            GsTabLayout table = ViewBindings.findChildViewById(rootView, id);
            if (table == null) {
                break missingId;
            }

            id = R.id.view_page;
            ViewPager2 viewPage = ViewBindings.findChildViewById(rootView, id);
            if (viewPage == null) {
                break missingId;
            }

            return new FragmentRecordTaskBinding(rootView, constraintlayout, table, viewPage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
