/*
 * Callback with one no-argument method, onBottom, that returns nothing.
 */
package com.meldara.record.view;

/**
 * 滑动到底部的回调接口
 */
public interface OnBottomListener {
    void onBottom();
}
