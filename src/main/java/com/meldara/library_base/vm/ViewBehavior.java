/*
 * Declares view callbacks for loading and empty states, errors, toasts, navigation by URL string
 * and closing or leaving a page.
 */
package com.meldara.library_base.vm;

public interface ViewBehavior {
    void showLoadingUI(Boolean isShow);
    void showEmptyUI(Boolean isShow);
    void showError(String error);
    void toast(String text);
    void navigate(String url);
    void finishPage(Object object);
    void backPress(Object object);
}
