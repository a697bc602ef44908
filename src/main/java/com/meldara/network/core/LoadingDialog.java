/*
 * Shows and dismisses one app-wide loading dialog built from a shared layout, and keeps the latest
 * instance in a static field. Callers open it with one of the show methods, may update its text
 * and progress bar through changeProgress, and close it with cancelDialogForLoading; isShow
 * reports its state.
 */
package com.meldara.network.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldara.request.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {

    /**
     * Each show call overwrites this, so changeProgress, cancelDialogForLoading and isShow act
     * only on the most recently created dialog.
     */
    private static Dialog mLoadingDialog;

    private LoadingDialog() {

    }


    public static Dialog showDialogForLoading(Activity context, String msg, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setText(msg);
        // An empty or null message hides the text view instead of showing a blank line.
        tv.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

        ProgressBar progressBar = view.findViewById(R.id.loading);
        // A maximum of 100 makes the values passed to changeProgress percentages.
        progressBar.setMax(100);
        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static Dialog showDialogForLoading(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Unlike the message overload, this one does not show the dialog while the activity is
        // finishing.
        if (!context.isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        return mLoadingDialog;
    }

    public static void changeProgress(String text, int progress) {
        try {
            TextView tv = mLoadingDialog.findViewById(R.id.tv_text);
            ProgressBar progressBar = mLoadingDialog.findViewById(R.id.loading);
            progressBar.setProgress(progress);
            // For text "Upload" and progress 40 this shows "Upload:40%"; any failure, such as no
            // dialog having been shown yet, is caught and only printed.
            tv.setText(text + ":" + progress + "%");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public static void cancelDialogForLoading() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.cancel();
                }
                timer.cancel();
            }
        };
        // The cancel runs on the timer's own thread with zero delay, so this returns before the
        // dialog closes; the task then cancels the timer to end that thread.
        timer.schedule(task, 0);
    }


    public static boolean isShow() {
        if (mLoadingDialog != null) {
            return mLoadingDialog.isShowing();
        }
        return false;
    }
}
