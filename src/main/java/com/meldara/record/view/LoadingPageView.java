/*
 * Switches between an empty-state block and a network-error block with a message, both taken from
 * one inflated layout. Each constructor inflates the layout into this view and caches the two
 * blocks and the message text. loadingFail and loadingEmpty each make exactly one of the two
 * blocks visible.
 */
package com.meldara.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldara.record.R;

public class LoadingPageView extends LinearLayout {

    private LinearLayout llEmpty;
    private LinearLayout llErrorNet;
    private TextView tvMessage;

    public LoadingPageView(Context context) {
        super(context);
        // Passing this as root attaches the layout and returns this view, so findView searches the
        // attached children.
        findView(LayoutInflater.from(context).inflate(R.layout.loading_layout, this));
    }

    public LoadingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView(LayoutInflater.from(context).inflate(R.layout.loading_layout, this));
    }

    public LoadingPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findView(LayoutInflater.from(context).inflate(R.layout.loading_layout, this));
    }

    private void findView(View view) {
        llEmpty = view.findViewById(R.id.ll_empty);
        llErrorNet = view.findViewById(R.id.ll_error_net);
        tvMessage = view.findViewById(R.id.tv_message);
    }

    public void loadingFail(String text) {
        llEmpty.setVisibility(GONE);
        llErrorNet.setVisibility(VISIBLE);
        tvMessage.setText(text);
    }

    public void loadingEmpty() {
        llEmpty.setVisibility(VISIBLE);
        llErrorNet.setVisibility(GONE);
    }

}
